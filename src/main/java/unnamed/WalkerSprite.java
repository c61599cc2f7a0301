package unnamed;

import javax.microedition.lcdui.Graphics;

public final class WalkerSprite
  extends Actor
{
  /**
   * Each row is a config for applyConfig and holds 13 values (indices 0 to 12). Column 3 picks the
   * animation table, columns 4 and 5 are the position, 6 the direction, 7 is -1 for inactive, 9
   * the text index, 10 the shop id and 11 and 12 the box size.
   */
  public static final short[][] levelData = { { 1, 1, 2, 1, 241, 215, 1, -1, -1, 10, -1, 16, 10 }, { 2, 1, 3, 2, 348, 274, 2, -1, -1, 34, 1, 20, 10 }, { 3, 1, 4, 3, 363, 336, 2, -1, -1, 7, -1, 20, 10 }, { 4, 1, 5, 4, 156, 188, 1, -1, -1, 30, -1, 20, 10 }, { 5, 1, 4, 4, 188, 104, 2, -1, -1, 24, -1, 20, 10 }, { 6, 1, 6, 5, 487, 228, 2, -1, -1, 4, -1, 20, 10 }, { 7, 1, 4, 3, 102, 229, 3, -1, -1, 27, -1, 20, 10 }, { 8, 1, 3, 2, 182, 237, 0, -1, -1, 34, 1, 20, 10 }, { 9, 1, 3, 2, 573, 147, 1, -1, -1, 35, 0, 20, 10 }, { 10, 1, 3, 2, 22, 249, 2, -1, -1, 36, -1, 20, 10 }, { 11, 1, 3, 2, 459, 95, 2, -1, -1, 34, -1, 20, 10 } };
  public int spriteType;
  public int textIndex;
  private boolean active;
  public boolean visible;
  private boolean paused;
  public int shopId;
  
  public WalkerSprite(GameCanvas game)
  {
    super(1, game);
    this.game = game;
  }
  
  /**
   * Indices 0 to 4 share animSetsC. Any index other than 0 to 6 returns null, and applyConfig then
   * skips setArt.
   */
  private byte[][][] pickTable(int index)
  {
    byte[][][] table = null;
    switch (index)
    {
    case 0: 
    case 1: 
    case 2: 
    case 3: 
    case 4: 
      table = GameView.animSetsC;
      break;
    case 5: 
      table = GameView.animSetsD;
      break;
    case 6: 
      table = GameView.animSetsE;
    }
    return table;
  }
  
  public final void applyConfig(short[] config)
  {
    this.visible = true;
    this.spriteType = config[0];
    this.shopId = config[10];
    this.boxWidth = config[11];
    this.boxHeight = config[12];
    this.nextDirection = ((byte)config[6]);
    if (pickTable(config[3]) != null) {
      setArt(config[4], config[5], config[6], GameView.frameRects[config[1]], GameView.framePartSets[config[2]], pickTable(config[3]), GameView.playerImages[config[1]]);
    }
    if (GameCanvas.worldState == 0) {
      this.variant = ((byte)config[13]);
    }
    // Only -1 in column 7 disables; any other value, including 0, makes the sprite active.
    if (config[7] == -1) {
      this.active = false;
    } else {
      this.active = true;
    }
    this.textIndex = config[9];
    // A shop id of 0 or more adds a marker 2 px right of and 40 px above the start position.
    if (this.shopId >= 0) {
      this.effect.setSprite(config[4] + 2, config[5] - 40, 16, 16, GameCanvas.markerRegions, GameCanvas.markerParts, GameCanvas.markerFrames[2], GameView.effectImages[0], 0);
    }
  }
  
  /**
   * In world state 3 the value is a direction; in every other state it becomes the pose.
   */
  public final void setDirection(boolean paused, int value)
  {
    this.paused = paused;
    if (GameCanvas.worldState == 3) {
      this.nextDirection = ((byte)value);
    } else {
      this.direction = ((byte)value);
    }
  }
  
  public final void updateState()
  {
    // A paused walker neither moves nor changes state until setDirection clears the flag.
    if (this.paused) {
      return;
    }
    super.updateBase();
    tickFrame();
    if (this.active) {
      switch (this.state)
      {
      // In state 3 it moves on when the spot is free; otherwise it falls back to state 1 and stops
      // there.
      case 3: 
        if (canMoveHere())
        {
          move();
        }
        else
        {
          setState((byte)1);
          return;
        }
        break;
      }
    }
  }
  
  public final void tickFrame()
  {
    if (this.active) {
      stepFrame();
    }
  }
  
  public final void reset()
  {
    this.stateTicks = 0;
    this.state = 1;
  }
  
  public final void render(Graphics g)
  {
    drawBody(g);
  }
  
  /**
   * True only when canMoveTo and isHeroClear both pass and no door, trap, chest or drop
   * overlaps the box at position plus offset. canMoveTo gets the raw position and the offsets,
   * while the other probes get the shifted point.
   */
  public final boolean canMoveHere()
  {
    int i = this.posX + this.offsetX;
    int j = this.posY + this.offsetY;
    if ((this.game.canMoveTo(this.posX, this.posY, this.boxWidth, this.boxHeight, this.direction, this.offsetX, this.offsetY)) && (this.game.isHeroClear(i, j, this.boxWidth, this.boxHeight)) && (this.game.findDoorAt(i, j, this.boxWidth, this.boxHeight) == -1) && (this.game.findTrapAt(i, j, this.boxWidth, this.boxHeight) == -1) && (this.game.findChestAt(i, j, this.boxWidth, this.boxHeight) == -1) && (this.game.findDropAt(i, j, this.boxWidth, this.boxHeight) == -1)) {
      return true;
    }
    return false;
  }
}
