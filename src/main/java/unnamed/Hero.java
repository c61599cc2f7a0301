/*
 * Holds the player character's stats, equipment, bag and quest flags, and drives it once per tick
 * through update. Each tick checks traps, runs the base actor step, then a per-state branch, and
 * finally recentres the camera. Input arrives through handleKey, which only sets nextState,
 * nextDirection and mode; the chosen action fires later from update on its first state tick,
 * through performAction, fireHeroBullet or interact. interact resolves what lies at the hit point
 * in front of the hero and may send the world to another level. Small helpers shared with
 * GameCanvas change XP, damage, healing, coins and bag rows.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Hero
  extends Actor
{
  public GameCanvas world;
  /**
   * Counts up in state 1 until it reaches animLimit, and is zeroed on every running tick.
   */
  public int animTick;
  /**
   * Counts running ticks since the last stop; from 7 on, running also sets the run step offsets.
   */
  public int frames;
  public int animLimit = 70;
  public int coins;
  public int xp;
  public String name;
  public int level;
  /**
   * initDefaults sets 400, and gainXp sets 400 times each new level.
   */
  public int nextLevelXp;
  public int defense;
  public int hp;
  public int maxHp;
  public int hpCap;
  public int mp;
  public int maxMp;
  public int mpCap;
  public int attack;
  /**
   * -1 marks an empty equip slot; slot 3 drives special attacks, magic effects and mode 12.
   */
  public byte[] equip = { 40, -1, -1, -1, -1 };
  /**
   * Each of the 25 rows is an item: column 0 is the item id or -1 when free, then kind, icon and
   * text index as written by addItem.
   */
  public int[][] bag = new int[25][6];
  public byte[] questStates = new byte[13];
  /**
   * Static like opened and slotPairs, so these values are shared by every Hero and outlive any one
   * instance.
   */
  public static byte[] keyItems = new byte[3];
  public int mode;
  public int slot;
  public boolean showLevelUp;
  public int blinkTimer;
  /**
   * Swaps 0 with 1 and 2 with 3; used to set a walker's facing and to turn the hero around.
   */
  public final byte[] facingMap = { 1, 0, 3, 2 };
  public static byte[][] slotPairs = { { 0, 19 }, { 1, 20 }, { 2, 19 } };
  /**
   * One flag per slot, set to 1 the first time a door whose worldMeta column 9 is 1 or 2 sends the
   * hero into that slot's stage.
   */
  public static byte[] opened = new byte[7];
  /**
   * Copied by resetBag into bag rows 0 and 1, columns 0 to 3.
   */
  public static byte[][] startingItems = { { 0, 1, 1, 0 }, { 1, 2, 2, 4 } };
  public static int[][] tintColors = { { 1581136, 1605864, 1597616 }, { 1583440, 1614568, 1604016 } };
  
  public Hero(GameCanvas game)
  {
    super(0, game);
    this.world = game;
    // Rows from 2 on are marked free with -1. Rows 0 and 1 are then filled by resetBag, which
    // sets only columns 0 to 3, so columns 4 and 5 of those rows stay 0.
    int i = 2;
    for (int rowCount = this.bag.length; i < rowCount; i++) {
      for (int j = 0; j < this.bag[i].length; j++) {
        this.bag[i][j] = -1;
      }
    }
    resetBag();
  }
  
  /**
   * Overwrites only the first startingItems.length rows, leaving the other bag rows as they are.
   */
  public final void resetBag()
  {
    for (int j = 0; j < startingItems.length; j++) {
      for (int k = 0; k < startingItems[j].length; k++) {
        this.bag[j][k] = startingItems[j][k];
      }
    }
  }
  
  /**
   * Sets art, stats and facing from the arguments. Attack is recomputed as the base plus column 6
   * of the stage row found for the weapon in equip slot 0, so equip[0] must already hold a valid
   * item.
   */
  public final void loadCharacter(String name, int startX, int startY, int startDirection, int level, int startHp, int defense, int baseAttack, int i, int j, int n, int startMp, int startCoins)
  {
    int k = getSpriteIndex((byte)1);
    setArt(startX, startY, startDirection, GameView.frameRects[k], GameView.framePartSets[k], GameView.heroAnims, GameView.playerImages[0]);
    this.name = name;
    this.level = level;
    this.hp = startHp;
    this.maxHp = maxHp;
    this.hpCap = hpCap;
    this.defense = defense;
    this.mp = startMp;
    this.maxMp = maxMp;
    this.mpCap = mpCap;
    this.coins = startCoins;
    this.attack = (baseAttack + GameView.stageTable[GameView.findItemIndex(this.equip[0])][6]);
    this.effect.running = false;
    this.idleTimer = 0;
    this.nextDirection = ((byte)startDirection);
    this.boxWidth = 20;
    this.boxHeight = 20;
  }
  
  /**
   * Restores new-game values: slot pairs, an XP threshold of 400 (what gainXp gives for level 1),
   * hp and mp maxima of 500 and 50, weapon 40 and attack mode 5. level, hp and mp themselves are
   * not touched here.
   */
  public final void initDefaults()
  {
    slotPairs[0][0] = 0;
    slotPairs[0][1] = 1;
    slotPairs[1][0] = 1;
    slotPairs[1][1] = 2;
    slotPairs[2][0] = 0;
    slotPairs[2][1] = 1;
    this.xp = 0;
    this.nextLevelXp = 400;
    this.maxHp = 500;
    this.hpCap = 500;
    this.maxMp = 50;
    this.mpCap = 50;
    this.equip[0] = 40;
    this.mode = 5;
    this.nextState = 1;
  }
  
  /**
   * Column 1 of the weapon's stage row minus 1 gives n, and n equal to 1 switches to mode 9 with
   * no attack. In world state 0 the item and power are fixed: slot 0 uses item 65 at power 5,
   * other slots item 30 at power 50. Elsewhere they come from equip slot 3 (columns 13, 14 and 10)
   * and stay 0 when it is empty.
   */
  public final void performAction()
  {
    short power = 0;
    short effectKind = 0;
    short effectValue = 0;
    byte startPose = this.direction;
    int n;
    if (GameCanvas.worldState == 0)
    {
      n = GameView.stageTable[GameView.findItemIndex(65)][1] - 1;
      if (this.slot == 0)
      {
        effectKind = GameView.stageTable[GameView.findItemIndex(65)][13];
        effectValue = GameView.stageTable[GameView.findItemIndex(65)][14];
        power = 5;
      }
      else
      {
        effectKind = GameView.stageTable[GameView.findItemIndex(30)][13];
        effectValue = GameView.stageTable[GameView.findItemIndex(30)][14];
        power = 50;
      }
    }
    else
    {
      n = GameView.stageTable[GameView.findItemIndex(this.equip[0])][1] - 1;
      if (this.equip[3] != -1)
      {
        effectKind = GameView.stageTable[GameView.findItemIndex(this.equip[3])][13];
        effectValue = GameView.stageTable[GameView.findItemIndex(this.equip[3])][14];
        power = GameView.stageTable[GameView.findItemIndex(this.equip[3])][10];
      }
    }
    if (n == 1)
    {
      this.mode = 9;
      return;
    }
    // The default box is 35x21 at (0,0), and state 10 keeps it. States 11 and 12 cover 240x320
    // starting 64 px left of and 78 px above the hero; state 5 uses a 40x30 box from hitPoint in
    // front of the centre.
    int i = 0;
    int j = 0;
    int k = 35;
    int m = 21;
    switch (this.state)
    {
    case 11: 
    case 12: 
      i = this.posX - 64;
      j = this.posY - 48 - 30;
      k = 240;
      m = 320;
      break;
    case 5: 
      int[] rect = hitPoint(this.direction, getCenterX(), getCenterY(), 40, 30, false);
      i = rect[0];
      j = rect[1];
      k = rect[2];
      m = rect[3];
      break;
    }
    int chestIndex;
    // Chests are opened before damage, in every state.
    if ((chestIndex = this.world.findChestAt(i, j, k, m)) != -1) {
      GameCanvas.chests[chestIndex].open();
    }
    switch (this.state)
    {
    case 11: 
    case 10: 
      // Fixed damage of attack + level + 20; with attack 50 at level 3 that is 73.
      this.world.damageUnitsAt(i, j, k, m, getAttackPower(20), 0, 0);
      return;
    case 12: 
      this.world.damageUnitsAt(i, j, k, m, power, effectKind, effectValue);
      break;
    case 5: 
      this.pending = false;
      // A return of 1 counts as a hit and earns 1 mp, never above maxMp.
      if (this.world.damageUnitsAt(i, j, k, m, this.attack, 0, 0) == 1)
      {
        if (this.mp < this.maxMp) {
          this.mp += 1;
        }
        return;
      }
      // Read after the first damage call, while startPose was read on entry; the back probe uses
      // this one.
      byte currentPose = this.direction;
      // Retry with a wider box in front, then with a box behind; the sizes of the first box are kept
      int[] frontRect = hitPoint(startPose, this.posX, this.posY, 56, 60, false);
      if (this.world.damageUnitsAt(frontRect[0], frontRect[1], k, m, 0, 0, 0) == 1) {
        return;
      }
      int[] backRect = hitPoint(currentPose, this.posX, this.posY, 40, 60, true);
      if (this.world.damageUnitsAt(backRect[0], backRect[1], k, m, 0, 0, 0) == 1)
      {
        // A unit found behind turns the hero to the facingMap value of the entry direction, so 2
        // becomes 3.
        this.nextDirection = this.facingMap[startPose];
        return;
      }
      break;
    }
  }
  
  /**
   * Shows the game-over screen with code 6; update reaches this once state is 7.
   */
  public final void exitToMenu()
  {
    this.world.showGameOver((byte)6);
  }
  
  public final void hurtByTrap(int kind)
  {
    // Kind 0 has base 80 and kind 1 has base 50, scaled by (100 - defense)%. With defense 20,
    // kind 0 gives 64, and applyDamage then subtracts 20 again. Any other kind throws
    // ArrayIndexOutOfBoundsException.
    applyDamage(new byte[] { 80, 50 }[kind] * (100 - this.world.hero.defense) / 100);
  }
  
  /**
   * Each active trap (kind not -1) that overlaps the 16x16 box at the hit point is checked on
   * every update, so a trap that stays on a hurting frame for several ticks hurts once per tick.
   */
  public final void checkTraps()
  {
    for (int i = 0; i < GameCanvas.traps.length; i++) {
      if ((GameCanvas.traps[i].kind != -1) && (GameCanvas.traps[i].overlapsRect(this.posX + this.offsetX, this.posY + this.offsetY, 16, 16)))
      {
        switch (GameCanvas.traps[i].kind)
        {
        case 0: 
          // Traps hurt only on certain frames: kind 0 on frames 5 to 7, kind 1 on frame 2.
          if ((GameCanvas.traps[i].frameIndex == 5) || (GameCanvas.traps[i].frameIndex == 6) || (GameCanvas.traps[i].frameIndex == 7)) {
            hurtByTrap(0);
          }
          break;
        case 1: 
          if (GameCanvas.traps[i].frameIndex == 2) {
            hurtByTrap(1);
          }
          break;
        }
      }
    }
  }
  
  public final void update()
  {
    // A cutscene ends by itself after 100 ticks (5 s), the way key # ends the one of slot 0.
    if ((GameCanvas.worldState == 0) && (++this.sceneTimer > 100))
    {
      endCutscene();
      return;
    }
    checkTraps();
    // State 7 is the defeat state: the base actor step is skipped and the switch below calls
    // exitToMenu.
    if (this.state != 7) {
      super.updateBase();
    }
    switch (this.state)
    {
    case 0: 
    case 1: 
      if ((this.state == 1) && (this.animTick < this.animLimit))
      {
        this.animTick += 1;
      }
      break;
    case 5: 
    case 10: 
    case 11: 
    case 12: 
      // Actions fire only when stateTicks is 1, so each attack runs once per action and not on
      // every tick of its animation.
      if (this.stateTicks == 1) {
        performAction();
      }
      break;
    case 9: 
      if (this.stateTicks == 1) {
        this.world.fireHeroBullet();
      }
      break;
    case 3: 
      interact();
      this.frames += 1;
      // Running calls interact every tick; the step offsets are set from the 7th frame on, and
      // never in world state 0.
      if ((this.frames >= 7) && (GameCanvas.worldState != 0)) {
        setRunStep();
      }
      this.animTick = 0;
      break;
    case 6: 
      // While hp stays above 0 state 6 is left alone; at 0 or less, state 7 ends the game on the
      // next update.
      if (this.hp <= 0) {
        this.state = 7;
      }
      break;
    case 7: 
      exitToMenu();
    }
    followCamera();
  }
  
  /**
   * Keeps the hero centred in the view, clamped to the map.
   */
  public final void followCamera()
  {
    GameView.cameraX = this.posX - GameView.viewWidth / 2;
    GameView.cameraY = this.posY - GameView.viewHeight / 2;
    GameView.clampCamera();
  }
  
  public final void idle() {}
  
  /**
   * interact probes at position plus these offsets; checkTraps adds them too.
   */
  public final void setRunStep()
  {
    byte[] offset = GameView.directionVector(this.direction, 8, 4, true);
    this.offsetX = offset[0];
    this.offsetY = offset[1];
  }
  
  /**
   * Probes run in a fixed priority: walker, units, kind-4 trap, kind-5 trap, door,
   * chest, drop, then hitbox. The first match acts and returns.
   */
  public final void interact()
  {
    int hitX = this.posX + this.offsetX;
    int hitY = this.posY + this.offsetY;
    int index;
    // The walker probe is a 10x10 box shifted 5 px right and 5 px up from the hit point.
    if ((index = this.world.findWalkerAt(hitX + 5, hitY - 5, 10, 10)) >= 0)
    {
      this.state = 1;
      this.stateTicks = 0;
      this.nextState = 1;
      // The walker is given the facingMap value of the hero's direction.
      byte facing = this.facingMap[this.direction];
      this.world.keyState[1] = 0;
      this.world.keyState[3] = 0;
      // A walker with a shop id opens state 5. Otherwise a dialog opens, and the target is selected only if
      // setWorldState left pausedByDialog set.
      if (GameCanvas.walkers[index].shopId != -1)
      {
        GameView.shopId = GameCanvas.walkers[index].shopId;
        this.world.setWorldState((byte)5);
      }
      else
      {
        GameCanvas.walkers[index].setDirection(true, facing);
        this.world.pausedByDialog = true;
        this.world.setWorldState((byte)1);
        if (this.world.pausedByDialog) {
          this.world.startDialog(1, index, GameCanvas.walkers[index].direction, -1);
        }
      }
      // The walker goes back to state 1 with its tick count cleared.
      GameCanvas.walkers[index].reset();
      return;
    }
    // Touching any unit with a zero-damage probe blocks the step.
    if (this.world.damageUnitsAt(hitX, hitY, this.boxWidth, this.boxHeight, 0, 0, 0) >= 1) {
      return;
    }
    if ((index = this.world.findBlockAt(hitX, hitY, 16, 16)) != -1)
    {
      // A block in the way is passed the hero's direction, and the hero does not move this tick.
      GameCanvas.traps[index].update(this.direction);
      return;
    }
    if (this.world.findPlateAt(this.posX + this.offsetX, this.posY + this.offsetY, 16, 16) != -1) {
      return; }
    if ((index = this.world.findDoorAt(hitX, hitY, 16, 16)) >= 0)
    {
      setState((byte)1);
      // The door kind indexes Creature.spawnTable. Column 3 is 0 for a level door, and 1 copies
      // the row to cachedMap. Column 4 is -1 for no requirement, or else a counter and quest item
      // index. Column 5 is a level when positive; otherwise slot is |column 5| - 1, so -3 gives
      // slot 2. Columns 6 and 7 are the arrival position.
      int spawnIndex = GameCanvas.doors[index].kind;
      short[] spawn;
      if ((spawn = Creature.spawnTable[spawnIndex])[3] == 0) {
        if (spawn[4] == -1)
        {
          if (spawn[5] > 0)
          {
            GameView.level = spawn[5];
            moveTo(spawn[6], spawn[7]);
            this.world.enterWorld((byte)2);
            return;
          }
          this.slot = ((byte)Math.abs(spawn[5]) - 1);
          // worldMeta column 9: 4 always enters the map. 3 enters unless keyItems[1] is 1. 1
          // enters once, marks it opened, and afterwards teleports. 2 enters only with questStates
          // entry 2 and not yet opened. Other values do nothing.
          switch (GameCanvas.worldMeta[this.slot][9])
          {
          case 3: 
            if (keyItems[1] != 1)
            {
              this.world.gotoStage(this.slot);
              return;
            }
            enterSlotLevel(index, spawnIndex);
            return;
          case 4: 
            this.world.gotoStage(this.slot); return;
          case 1: 
            if (opened[this.slot] == 0)
            {
              this.world.gotoStage(this.slot);
              opened[this.slot] = 1;
              return;
            }
            GameView.level = GameCanvas.worldMeta[this.slot][0];
            moveTo(spawn[6], spawn[7]);
            this.world.enterWorld((byte)2);
            return;
          case 2: 
            if ((this.questStates[GameCanvas.worldMeta[this.world.hero.slot][1]] == 2) && (opened[this.slot] == 0))
            {
              this.world.gotoStage(this.slot);
              opened[this.slot] = 1;
              return;
            }
            enterSlotLevel(index, spawnIndex);
            return;
          }
          return;
        }
        // A non-zero counter opens the door at once, and its slot path skips the column 9 rules
        // and goes straight to the slot's level.
        if (GameCanvas.counters[spawn[4]] != 0)
        {
          if (spawn[5] > 0)
          {
            GameView.level = spawn[5];
            moveTo(spawn[6], spawn[7]);
            this.world.enterWorld((byte)2);
            return;
          }
          this.slot = ((byte)Math.abs(spawn[5]) - 1);
          GameView.level = GameCanvas.worldMeta[this.slot][0];
          moveTo(spawn[6], spawn[7]);
          this.world.enterWorld((byte)2);
          return;
        }
        // The first time the quest item is held the counter is set to 1, then the same column 9
        // rules as above apply.
        if (this.world.hasQuestItem(spawn[4]))
        {
          GameCanvas.counters[spawn[4]] = 1;
          if (spawn[5] > 0)
          {
            GameView.level = spawn[5];
            moveTo(spawn[6], spawn[7]);
            this.world.enterWorld((byte)2);
            return;
          }
          this.slot = ((byte)Math.abs(spawn[5]) - 1);
          switch (GameCanvas.worldMeta[this.slot][9])
          {
          case 4: 
            this.world.gotoStage(this.slot); return;
          case 3: 
            if (keyItems[1] != 1)
            {
              this.world.gotoStage(this.slot);
              return;
            }
            enterSlotLevel(index, spawnIndex);
            return;
          case 1: 
            if (opened[this.slot] == 0)
            {
              this.world.gotoStage(this.slot);
              opened[this.slot] = 1;
              return;
            }
            GameView.level = GameCanvas.worldMeta[this.slot][0];
            moveTo(spawn[6], spawn[7]);
            this.world.enterWorld((byte)2);
            return;
          case 2: 
            if ((this.questStates[GameCanvas.worldMeta[this.world.hero.slot][1]] == 2) && (opened[this.slot] == 0))
            {
              this.world.gotoStage(this.slot);
              opened[this.slot] = 1;
              return;
            }
            enterSlotLevel(index, spawnIndex);
          }
          return;
        }
        // With neither counter nor item, a dialog for the requirement index opens instead, if
        // setWorldState leaves pausedByDialog set.
        this.state = 1;
        this.stateTicks = 0;
        this.world.pausedByDialog = true;
        this.world.setWorldState((byte)1);
        if (this.world.pausedByDialog) {
          this.world.startDialog(1, -1, -1, spawn[4]);
        }
      }
      else if (spawn[3] == 1)
      {
        // Copies the whole spawn row so that world state 7 can read it from cachedMap.
        GameCanvas.cachedMap = new short[Creature.spawnTable[spawnIndex].length];
        System.arraycopy(Creature.spawnTable[spawnIndex], 0, GameCanvas.cachedMap, 0, Creature.spawnTable[spawnIndex].length);
        this.world.setWorldState((byte)7);
      }
    }
    else if (this.world.findChestAt(hitX, hitY, 20, 20) < 0)
    {
      // Reached only when no chest lies in a 20x20 box at the hit point; a chest there stops the
      // step and nothing else happens.
      int dropIndex;
      if ((dropIndex = this.world.findDropAt(hitX, hitY, 16, 16)) >= 0)
      {
        MapObject drop;
        // amount stays 0 for every icon but 3 (coins). Other icons add item 32+icon; its last
        // value is the third-from-last stage column minus 1.
        if (!(drop = GameCanvas.drops[dropIndex]).fromItem)
        {
          int icon = 0;
          int amount = 0;
          icon = drop.icon;
          drop.fromEvent = false;
          switch (icon)
          {
          case 3: 
            addCoins(amount = drop.value);
            break;
          }
          if (icon != 3)
          {
            int effectId;
            // The stage row is read at index 32 + icon directly, not through findItemIndex; icon 2
            // reads row 34.
            addItem(effectId = 32 + icon, GameView.stageTable[effectId][1], GameView.stageTable[effectId][2], GameView.stageTable[effectId][(GameView.stageTable[effectId].length - 3)] - 1);
          }
          this.world.showNumber(amount, icon, 0, this.posX, this.posY, 0, true, 3);
          return;
        }
        // A drop from an item heals drop.value percent of maxHp. The number shown is that amount
        // before capping, so value 20 with maxHp 500 shows 100.
        drop.fromItem = false;
        drop.fromEvent = false;
        heal(drop.value);
        this.world.showNumber(0, 0, drop.value * this.maxHp / 100, this.posX, this.posY, 0, true, 1);
      }
      else if (this.world.canMoveTo(this.posX, this.posY, 16, 16, this.direction, this.offsetX, this.offsetY))
      {
        // The hero moves only when no earlier probe matched and canMoveTo allows the step.
        move();
      }
    }
  }
  
  /**
   * Enters the level in worldMeta column 0 for the current slot, arriving at the spawn row's
   * columns 6 and 7.
   */
  public final void enterSlotLevel(int doorIndex, int spawnIndex)
  {
    GameView.level = GameCanvas.worldMeta[this.slot][0];
    moveTo(Creature.spawnTable[spawnIndex][6], Creature.spawnTable[spawnIndex][7]);
    this.world.enterWorld((byte)2);
  }
  
  /**
   * Direction keys count only in states 3 and 1 and only set nextState 3 and nextDirection, which
   * the actor base applies later. With straightKeys the keypad codes for 2, 4, 6 and 8 (50, 52,
   * 54, 56) are read, otherwise those for 1, 7, 3 and 9 (49, 55, 51, 57). Each of these shares its
   * direction with one negative code.
   */
  public final void handleKey(int moveKey, int actionKey)
  {
    if ((this.state == 3) || (this.state == 1)) {
      if (GameCanvas.straightKeys) {
        switch (moveKey)
        {
        case -4: 
        case 54: 
          this.nextState = 3;this.nextDirection = 3; break;
        case -3: 
        case 52: 
          this.nextState = 3;this.nextDirection = 2; break;
        case -1: 
        case 50: 
          this.nextState = 3;this.nextDirection = 0; break;
        case -2: 
        case 56: 
          this.nextState = 3;this.nextDirection = 1; break;
        default: 
          // An unmapped key during state 3 switches to action 2 with the next tick.
          if (this.state != 1)
          {
            this.nextState = 2;
            this.stateTicks = nextStateTick();
            this.frames = 0;
          }
        }
      }
      else
      {
        switch (moveKey)
        {
        case -4: 
        case 51: 
          this.nextState = 3;this.nextDirection = 3; break;
        case -3: 
        case 55: 
          this.nextState = 3;this.nextDirection = 2; break;
        case -1: 
        case 49: 
          this.nextState = 3;this.nextDirection = 0; break;
        case -2: 
        case 57: 
          this.nextState = 3;this.nextDirection = 1; break;
        default: 
          if (this.state != 1)
          {
            this.nextState = 2;
            this.stateTicks = nextStateTick();
            this.frames = 0;
          }
        }
      }
    }
    // Key 5 (code 53) starts the attack of the current mode, and key * (code 42) toggles between
    // modes 5 and 12. Mode 9 ignores key 5 until key * resets the mode.
    switch (actionKey)
    {
    case 53: 
      if (this.mode != 9) {
        switch (this.mode)
        {
        case 10: 
          this.nextState = 10;
          break;
        case 11: 
          this.nextState = 11;
          break;
        case 12: 
          // Mode 12 costs column 9 percent of maxMp, taken from equip slot 3's row: with maxMp 200
          // and 25 there, that is 50 mp. Too little mp falls back to a plain attack and resets the
          // mode to 5.
          if (this.mp >= this.maxMp * GameView.stageTable[GameView.findItemIndex(this.equip[3])][9] / 100)
          {
            this.nextState = 12;
            this.mp -= this.maxMp * GameView.stageTable[GameView.findItemIndex(this.equip[3])][9] / 100;
          }
          else
          {
            this.nextState = 5;
            this.mode = 5;
          }
          break;
        default: 
          this.nextState = 5;
        }
      }
      break;
    case 42: 
      if (this.equip[3] != -1) {
        if (this.mode == 5)
        {
          // Item 29 in slot 3 sets pending, which the next state-5 attack in performAction clears.
          if (this.equip[3] == 29) {
            this.pending = true;
          } else {
            this.pending = false;
          }
          this.mode = 12;
        }
        else
        {
          this.mode = 5;
          this.pending = false;
        }
      }
      else {
        this.mode = 5;
      }
      break;
    }
  }
  
  /**
   * Resets hit states, stands the hero facing direction 3 and enters the world at the level that
   * follows the slot's scene.
   */
  public final void endCutscene()
  {
    this.world.resetHitStates();
    this.state = 1;
    this.nextDirection = 3;
    // worldMeta columns 8, 6 and 7 hold the level and position that follow the slot's scene.
    GameView.level = GameCanvas.worldMeta[this.slot][8];
    moveTo(GameCanvas.worldMeta[this.slot][6], GameCanvas.worldMeta[this.slot][7]);
    this.world.enterWorld((byte)2);
  }
  
  /**
   * World state 0 gives (1, 250). Otherwise the effect is equip slot 3's columns 13 and 14,
   * which performAction reads as effect kind and value, or (0, 0) when the slot is empty.
   */
  public final int[] getMagicEffect()
  {
    int[] pos = new int[2];
    if (GameCanvas.worldState == 0)
    {
      pos[0] = 1;
      pos[1] = 250;
    }
    else if (this.equip[3] != -1)
    {
      pos[0] = GameView.stageTable[GameView.findItemIndex(this.equip[3])][13];
      pos[1] = GameView.stageTable[GameView.findItemIndex(this.equip[3])][14];
    }
    else
    {
      pos[0] = 0;
      pos[1] = 0;
    }
    return pos;
  }
  
  /**
   * While showLevelUp is set, the text blinks on blinkTimer values 0, 4 and so on up to 28, and
   * the flag clears at 30. The timer is left at 1 afterwards, so a later level-up starts one tick
   * in and shows 7 blinks instead of 8.
   */
  public final void paintLevelUp(Graphics g)
  {
    drawBody(g);
    if (this.showLevelUp)
    {
      g.setColor(65535);
      if ((this.blinkTimer >= 0) && (this.blinkTimer < 30))
      {
        if (this.blinkTimer % 4 == 0)
        {
          // The clip is widened to the whole screen before the text is drawn.
          g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
          g.drawString(GameView.uiText[46], GameView.toScreenX(this.posX - 2), GameView.toScreenY(this.posY - 40), 20);
        }
      }
      else if (this.blinkTimer >= 30)
      {
        this.showLevelUp = false;
        this.blinkTimer = 0;
      }
      this.blinkTimer += 1;
    }
  }
  
  public final void addCoins(int amount)
  {
    this.coins += amount;
  }
  
  /**
   * Subtracts without a check, so an amount larger than the balance leaves coins negative.
   */
  public final void spendCoins(int amount)
  {
    this.coins -= amount;
  }
  
  /**
   * Leftover XP is dropped: xp resets to 0 on a level-up, and the new threshold is 400 times the
   * new level (level 2 needs 800). For a positive new level the loop therefore ends after one
   * pass. For example, 350 of 400 plus 100 gives level 2 with xp 0, not 50.
   */
  public final void gainXp(int amount)
  {
    this.xp += amount;
    while (this.xp >= this.nextLevelXp)
    {
      this.level += 1;
      this.showLevelUp = true;
      // Each level raises maxHp, attack and maxMp by a level-scaled amount plus a random part. hp
      // and mp are refilled, and the caps follow the new maxima.
      this.maxHp += 100 + this.level * 20 + GameView.randomRange(2, 6);
      this.hpCap = this.maxHp;
      this.attack += 10 + this.level * 2 + GameView.randomRange(3, 5);
      this.hp = this.maxHp;
      this.maxMp += 30 + this.level * 10 + GameView.randomRange(2, 6);
      this.mpCap = this.maxMp;
      this.mp = this.maxMp;
      this.xp = 0;
      this.nextLevelXp = (60 * (this.level + this.level + 3 * this.level) + this.level * 100);
    }
  }
  
  public final int getAttackPower(int bonus)
  {
    return this.attack + this.level + bonus;
  }
  
  /**
   * Adds a percentage of maxHp, rounded down and capped at maxHp; heal(20) with maxHp 500 adds
   * 100.
   */
  public final void heal(int percent)
  {
    this.hp += percent * this.maxHp / 100;
    if (this.hp > this.maxHp) {
      this.hp = this.maxHp;
    }
  }
  
  /**
   * Same rule for mp; restoreMp(10) with maxMp 50 adds 5.
   */
  public final void restoreMp(int percent)
  {
    this.mp += percent * this.maxMp / 100;
    if (this.mp > this.maxMp) {
      this.mp = this.maxMp;
    }
  }
  
  /**
   * Clears columns 0 to 3 of the row and leaves 4 and 5; returns false for a row that is already
   * free.
   */
  public final boolean removeItem(int index)
  {
    if (this.bag[index][0] != -1)
    {
      for (int i = 0; i < 4; i++) {
        this.bag[index][i] = -1;
      }
      return true;
    }
    return false;
  }
  
  /**
   * Fills the first pair whose first value is -1. Returns false when there is none, as after
   * initDefaults, which sets every pair.
   */
  public final boolean addSlot(int first, int second)
  {
    for (int i = 0; i < slotPairs.length; i++) {
      if (slotPairs[i][0] == -1)
      {
        slotPairs[i][0] = ((byte)first);
        slotPairs[i][1] = ((byte)second);
        return true;
      }
    }
    return false;
  }
  
  /**
   * Fills the first row with -1 in column 0 and returns false when all 25 rows are taken; columns
   * 4 and 5 are not written.
   */
  public final boolean addItem(int item, int kind, int icon, int textIndex)
  {
    for (int i = 0; i < this.bag.length; i++) {
      if (this.bag[i][0] == -1)
      {
        this.bag[i][0] = item;
        this.bag[i][1] = kind;
        this.bag[i][2] = icon;
        this.bag[i][3] = textIndex;
        return true;
      }
    }
    return false;
  }
  
  /**
   * A hit that does not exceed defense still costs 1 hp when smaller and 0
   * when equal; with defense 20, a 64 hit costs 44. The zero check runs before this hit is
   * subtracted.
   */
  public final void applyDamage(int damage)
  {
    if (this.hp <= 0)
    {
      this.hp = 0;
      this.state = 7;
    }
    int i = 1;
    if (this.defense > damage)
    {
      this.hp -= i;
    }
    else
    {
      i = damage - this.defense;
      this.hp -= i;
    }
    this.idleTimer = 0;
    // The number shown is the hp actually subtracted by this hit.
    this.world.showNumber(0, 0, i, this.posX, this.posY - 15, 0, true, 2);
  }
}
