/*
 * Draws the game's menu screens on a MIDP Graphics and turns key codes into changes of menu state
 * kept on GameCanvas and GameView. The draw methods are called once per frame, and several of them
 * advance counters as they draw (blinkPhase, lastKey, scrollPos, creditsOffset and the shared
 * animFrame), so animation speed follows the frame rate. The key handlers only move cursors or set
 * menuState, menuMode, world state and music flags; the next draw call shows the result. Shared
 * helpers lay out titles with drawSectionTitle, bottom labels with drawSoftKeys, and the
 * full-screen backdrop and clip with drawBackground and resetClip.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Abstract and made only of static members, so it is used as a holder of drawing and key routines
 * plus shared static state, not as an object.
 */
public abstract class MenuRenderer
{
    /**
     * Half the screen size, fixed once at class initialisation from GameView's screen size; being
     * final, it does not follow later changes to those fields.
     */
    public static final int centerY = GameView.screenHeight >> 1;
    public static final int centerX = GameView.screenWidth >> 1;
    /**
     * MIDP Font constants: proportional face (64), plain style (0), small size (8); mediumFont
     * uses the medium size (0).
     */
    public static final Font smallFont = Font.getFont(64, 0, 8);
    public static final Font mediumFont = Font.getFont(64, 0, 0);
    static
    {
        Font.getFont(64, 0, 16);
    }
    /**
     * Text colors for the rows of the attribute screen (menuMode 7); row i uses entry i, so the
     * six rows need all six entries.
     */
    public static final int[] statColors = new int[] {
        16776704,
        16765952,
        16755200,
        16744192,
        16733440,
        16722432
    };
    /**
     * Indexed by canvas.mainMenuCursor. Entry 3 is never drawn, because drawMainMenu swaps in the music
     * on/off text for that index.
     */
    public static final String[] menuTexts = new String[] {
        "B\u1eaft \u0111\u1ea7u tr\u00f2 ch\u01a1i", "\u0110\u1ec3 ti\u1ebfp t\u1ee5c tr\u00f2 ch\u01a1i", "Th\u00eam Tr\u00f2 ch\u01a1i", "\u00c2m nh\u1ea1c c\u00e0i \u0111\u1eb7t", "Gi\u01a1\u0301i thi\u00ea\u0323u:", "Tr\u00f2 ch\u01a1i tr\u00ean", "Tho\u00e1t kh\u1ecfi tr\u00f2 ch\u01a1i"
};
    /**
     * Fill level of the tip screen's bar, read as 0..100: drawTipScreen scales it onto 172 pixels,
     * so 50 fills 86 pixels.
     */
    public static int progressPercent = 0;
    /**
     * When true, drawHeaderBar also draws effectImages[6] centred just above the bar.
     */
    public static boolean showBadge = false;
    /**
     * Coin animation frame, 0..3, shared by the inventory screen (menuMode 14) and drawGridScreen;
     * each advances it on some frames and wraps it at 4.
     */
    public static int animFrame = 0;

    /**
     * Draws one centred menu entry at a time, chosen by canvas.mainMenuCursor. It also advances
     * canvas.blinkPhase, so it must run once per frame.
     */
    public static final void drawMainMenu(Graphics g, GameCanvas canvas)
    {
        // Clears the whole screen to black so nothing from the previous frame remains around the
        // images.
        g.setColor(0);
        g.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);
        // Anchor 17 is HCENTER|TOP, so each image is centred horizontally with its top edge at the
        // given y.
        g.drawImage(GameView.stageImages[1], GameView.screenWidth >> 1, 0, 17);
        g.drawImage(GameView.stageImages[0], GameView.screenWidth >> 1, 25, 17);
        // The item bar sits 5 pixels above the bottom edge; y is its top and the reference for the
        // icons and text drawn over it.
        int y = (GameView.screenHeight - 5 - GameView.stageImages[2].getHeight()) ;
        g.drawImage(GameView.stageImages[2], GameView.screenWidth >> 1, y, 17);
        // blinkPhase cycles 0..32, which is 33 frames. Phases 9..32 use smallFont and 0..8 use
        // mediumFont, which gives the text a pulse.
        if(canvas.blinkPhase < 32)
            canvas.blinkPhase++;
        else
        {
            canvas.blinkPhase = 0;
        }
        // Width kept free for the text: four full-width characters of mediumFont plus 10 pixels.
        // Example: charWidth 12 gives 58.
        int boxWidth = 10 + (mediumFont.charWidth('\u4E2D') << 2);
        int iconY = y + (GameView.stageImages[2].getHeight() - GameView.stageImages[3].getHeight() >> 1);
        // The left icon (anchor 20, TOP|LEFT) ends at the left edge of that box, and the mirrored
        // copy on the next line starts at its right edge, so the two frame the text symmetrically.
        g.drawImage(GameView.stageImages[3], ((GameView.screenWidth - boxWidth) >> 1) - GameView.stageImages[3].getWidth(), iconY, 20);
        GameView.drawTileMirrored(g, (GameView.screenWidth + boxWidth) >> 1, iconY, GameView.stageImages[3].getWidth(), GameView.stageImages[3].getHeight(), 0, GameView.stageImages[3]);
        // Restores the full-screen clip before the text is drawn, in case the tile draw narrowed
        // it.
        resetClip(g);
        int textHeight;
        if(canvas.blinkPhase > 8)
        {
            g.setFont(smallFont);
            textHeight = smallFont.getHeight();
        } else
        {
            g.setFont(mediumFont);
            textHeight = mediumFont.getHeight();
        }
        // Centers the text in stageImages[2]. Example: icon height 30 and font height 14 give textY = y
        // + 8.
        int textY = y + (GameView.stageImages[2].getHeight() - textHeight >> 1);
        String menuItem = null;
        // The label here follows GameView.playing, so it changes on the frame after handleMenuKey
        // flips that flag.
        if(canvas.mainMenuCursor == 3)
        {
            menuItem = GameView.playing ? "T\u1eaft \u00e2m nh\u1ea1c" : "M\u1edf \u00e2m nh\u1ea1c";
        } else
        {
            menuItem = menuTexts[canvas.mainMenuCursor];
        }
        int textX = GameView.screenWidth >> 1;
        // Both branches draw the text four times in black, shifted one pixel up, down, left and
        // right, to outline it; item 2 then gets a red face (16711680) and the others 16772930.
        if(canvas.mainMenuCursor == 2)
        {
            g.setColor(0);
            g.drawString(menuItem, textX, textY - 1, 17);
            g.drawString(menuItem, textX, textY + 1, 17);
            g.drawString(menuItem, textX - 1, textY, 17);
            g.drawString(menuItem, textX + 1, textY, 17);
            g.setColor(16711680);
            g.drawString(menuItem, textX, textY, 17);
            // Puts back uiFont so screens drawn afterwards do not inherit the menu font.
            g.setFont(GameCanvas.uiFont);
        } else
        {
            g.setColor(0);
            g.drawString(menuItem, textX, textY - 1, 17);
            g.drawString(menuItem, textX, textY + 1, 17);
            g.drawString(menuItem, textX - 1, textY, 17);
            g.drawString(menuItem, textX + 1, textY, 17);
            g.setColor(16772930);
            g.drawString(menuItem, textX, textY, 17);
            g.setFont(GameCanvas.uiFont);
        }
    }

    /**
     * Confirm (53 is Canvas.KEY_NUM5 and pairs with -5/-6) acts on mainMenuCursor. -3 and -4 move it
     * within 0..maxIndex.
     */
    public static final void handleMenuKey(int key, GameCanvas canvas)
    {
        // With seven entries maxIndex is 6; -3 and -4 pass both bounds 0 and 6 to the GameView
        // step helpers.
        int maxIndex = menuTexts.length - 1;
        switch(key)
        {
        default:
            break;

        case -5:
        case -6:
        case 53:
            switch(canvas.mainMenuCursor)
            {
            case 0:
                // Items 0 and 1 release resources before leaving the menu, item 0 through
                // changeState(6) and item 1 by setting menuState 9; item 2 switches to menuState
                // 10 without releasing anything.
                canvas.releaseResources();
                canvas.changeState((byte)6);
                break;

            case 1:
                canvas.releaseResources();
                canvas.menuState = 9;
                canvas.menuCursor = 0;
                break;

            case 2:
                canvas.menuState = 10;
                canvas.menuCursor = 0;
                break;

            case 3:
                // Toggles music: flips GameView.playing, passes the new value to setBgmOn, and
                // stores icon id 11 (off) or 12 (on) in menuIcons[2] and hintIcons[4] so other
                // menus show the matching icon.
                if(GameView.playing)
                {
                    canvas.menuIcons[2] = 11;
                    canvas.hintIcons[4] = 11;
                    GameView.playing = false;
                    GameCanvas.setBgmOn(GameView.playing);
                } else
                {
                    canvas.menuIcons[2] = 12;
                    canvas.hintIcons[4] = 12;
                    GameView.playing = true;
                    GameCanvas.setBgmOn(GameView.playing);
                }
                // introPage is also reset by items 4 and 5 before they open menuState 5 and 4.
                canvas.introPage = 0;
                break;

            case 4:
                canvas.menuState = 5;
                canvas.introPage = 0;
                break;

            case 5:
                canvas.menuState = 4;
                canvas.introPage = 0;
                break;

            case 6:
                // Exit stops music and stores the off icons in both arrays, matching the toggle
                // above, before moving to menuState 11.
                GameView.playing = false;
                GameCanvas.setBgmOn(GameView.playing);
                canvas.hintIcons[4] = 11;
                canvas.menuIcons[2] = 11;
                canvas.menuState = 11;
                break;
            }
            break;

        case -3:
            canvas.mainMenuCursor = GameView.decrementToward(canvas.mainMenuCursor, 0, maxIndex);
            break;

        case -4:
            canvas.mainMenuCursor = GameView.incrementToward(canvas.mainMenuCursor, maxIndex, 0);
            break;
        }
    }

    public static final void drawKeySchemeSelect(Graphics g, GameCanvas canvas)
    {
        g.setColor(0);
        resetClip(g);
        drawBackground(g);
        drawSectionTitle(g, "Nh\u00e2n v\u1eadt \u0111i b\u1ed9 n\u00fat \u0111\u1ec3 ch\u1ecdn", 0, 50);
        // Each of the 3x3 slots is the slot image height plus a 30-pixel gap, and the grid width
        // drops the trailing gap. Example: height 24 gives slotSize 54 and gridWidth 132.
        int slotSize = GameView.stageImages[4].getHeight() + 30;
        int gridWidth = ((slotSize * 3) - 30) ;
        int startX = (GameView.screenWidth - gridWidth) >> 1;
        // Uses the image height as the slot width and shifts the digit by half the space it
        // leaves. Example: height 24 and digit width 6 give an offset of 9.
        int labelX = startX + (GameView.stageImages[4].getHeight() - GameCanvas.uiFont.charWidth('1') >> 1);
        // Labels share the slots' top edge at y 130.
        int labelY = 130;
        for(int row = 0; row < 3; row++)
        {
            for(int col = 0; col < 3; col++)
            {
                g.drawImage(GameView.stageImages[4], startX + col * slotSize, 130 + row * slotSize, 20);
                // Numbers run 1..9 left to right, then top to bottom: row 1, column 2 gives 6.
                int optionNumber = col + 1 + 3 * row;
                int color;
                // Corners 1, 3, 7 and 9 use the highlight 65534 when menuPage is 1, the middles of
                // the edges 2, 4, 6 and 8 when menuPage is 0, and 5 keeps 16772930 on either page.
                switch(optionNumber)
                {
                case 1:
                case 3:
                case 7:
                case 9:
                    color = canvas.menuPage != 1 ? 16772930 : 65534;
                    break;

                case 2:
                case 4:
                case 6:
                case 8:
                    color = canvas.menuPage != 0 ? 16772930 : 65534;
                    break;

                default:
                    color = 16772930;
                    break;
                }
                g.setColor(color);
                g.drawString((new StringBuffer()).append(optionNumber).toString(), labelX + col * slotSize, labelY + row * slotSize, 20);
            }

        }

        String tabLabels[] = {
            "L\u1ef1a ch\u1ecdn m\u1ed9t", "L\u1ef1a ch\u1ecdn II"
        };
        int labelWidth = GameCanvas.uiFont.stringWidth(tabLabels[0]);
        // Splits the leftover width into three equal gaps around the two labels. Example: screen
        // 240 and label 60 give gap 40, with labels at x 40 and 140.
        int horizontalGap = (GameView.screenWidth - labelWidth * 2) / 3;
        int leftColor = canvas.menuPage == 0 ? 65534 : 16772930;
        g.setColor(leftColor);
        g.drawString(tabLabels[0], horizontalGap, 100, 20);
        int rightColor = canvas.menuPage == 1 ? 65534 : 16772930;
        g.setColor(rightColor);
        g.drawString(tabLabels[1], horizontalGap * 2 + labelWidth, 100, 20);
        // Anchor 8|16 is RIGHT|TOP, so the marker ends exactly where the chosen label starts: page
        // 0 gives x = gap, page 1 gives 2 * gap + labelWidth.
        g.drawImage(GameView.effectImages[5], horizontalGap + (labelWidth + horizontalGap) * canvas.menuPage, 105, 8 | 16);
        // Style 10 shows the left label and uiText[49] on the right.
        drawSoftKeys(g, 10);
    }

    public static final void drawTipScreen(Graphics g, GameCanvas canvas)
    {
        drawBackground(g);
        drawSectionTitle(g, "M\u1eb9o", 0, 60);
        // -1 means no tip chosen yet. The random pick is kept across frames until tipIndex is
        // reset elsewhere.
        if(canvas.tipIndex == -1)
            canvas.tipIndex = (byte)GameView.randomRange(39, 47);
        // The tip is centred at a fixed x of 120; the prompt below it sits 60 pixels under the
        // screen centre.
        GameView.drawColoredText(g, GameCanvas.questTexts[canvas.tipIndex], 120, GameView.screenHeight >> 1, 17, GameView.colorDark, 16772930);
        GameView.drawColoredText(g, GameView.uiText[42], GameView.screenWidth >> 1, centerY + 60, 17, GameView.colorDark, 16772930);
        // The bar frame image sits 10 pixels above the bottom edge, and its fill area is 21 pixels
        // right and 28 down from the frame's corner.
        int barY = (GameView.screenHeight - GameView.monsterImages[2].getHeight() - 10);
        g.setColor(16300072);
        g.setClip(21, 28 + barY, 172, 16);
        // Fill width scales progressPercent onto 172 pixels; the clip set above keeps anything
        // over 100 inside the bar.
        g.fillRect(21, 28 + barY, progressPercent * 172 / 100, 16);
        resetClip(g);
        // The frame is drawn after the fill so it overlays the fill's edges.
        g.drawImage(GameView.monsterImages[2], 0, barY, 20);
    }

    public static final void drawCharacterStats(Graphics g, Hero hero)
    {
        // Drawn at the origin; the HP and MP bars are then placed at fixed offsets inside it.
        g.drawImage(GameView.stageImages[2], 0, 0, 20);
        g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
        g.setColor(0);
        // Integer percentages, truncated: hp 37 of maxHp 120 gives 30, which drawCroppedImage
        // turns into 30% of the bar image's width.
        int hpPercent = hero.hp * 100 / hero.maxHp;
        int mpPercent = hero.mp * 100 / hero.maxMp;
        drawCroppedImage(g, 27, 14, hpPercent, GameView.stageImages[3]);
        drawCroppedImage(g, 32, 27, mpPercent, GameView.stageImages[4]);
    }

    public static final void drawHeaderBar(Graphics g, int y)
    {
        // The left piece is drawn as a single tile; the right piece is bottom-aligned to it at the
        // right screen edge and left out in world state 7.
        GameView.drawTile(g, 0, y, GameView.effectImages[2].getWidth(), GameView.effectImages[2].getHeight(), 0, GameView.effectImages[2]);
        if(GameCanvas.worldState != 7)
            GameView.drawTile(g, GameView.screenWidth - GameView.effectImages[3].getWidth(), y + (GameView.effectImages[2].getHeight() - GameView.effectImages[3].getHeight()), GameView.effectImages[3].getWidth(), GameView.effectImages[3].getHeight(), 0, GameView.effectImages[3]);
        g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
        if(showBadge)
            g.drawImage(GameView.effectImages[6], centerX, y - GameView.effectImages[6].getHeight(), 17);
    }

    public static final void drawTeleportOffers(Graphics g, GameCanvas canvas)
    {
        int lineHeight = GameCanvas.uiFont.getHeight();
        // Centres the bar vertically on the screen; the text starts 3 pixels below the bar's top.
        int messageY = centerY - (GameView.effectImages[2].getHeight() >> 1);
        int textY = messageY + 3;
        drawHeaderBar(g, messageY);
        // Style 4 leaves the left soft key blank; with offers shown, style 10 shows both labels.
        int softKeys = 4;
        // With showOffers set, two offers are listed and the one chosen by offerChoice is drawn with
        // color pair 1. Otherwise a single message is shown.
        if(GameCanvas.showOffers)
        {
            softKeys = 10;
            int itemIndex = GameCanvas.cachedMap[5];
            // Item id 10 is shown with text 58 instead of uiText[10], in either offer.
            if(GameCanvas.cachedMap[5] == 10)
                itemIndex = 58;
            int secondIndex = GameCanvas.cachedMap[8];
            if(GameCanvas.cachedMap[8] == 10)
                secondIndex = 58;
            // Exactly one line gets index 1: offerChoice 0 marks the first line, any other value
            // the second. colors holds two color pairs for drawArtText, pair 1 for the chosen
            // line.
            int leftColor = GameCanvas.offerChoice != 0 ? 0 : 1;
            int rightColor = leftColor != 0 ? 0 : 1;
            int colors[] = {
                0xffffff, 0, 15705682, 12400681
            };
            // Each line is built as uiText[57], then the item's name text, then uiText[56].
            GameView.drawArtText(g, (new StringBuffer(String.valueOf(GameView.uiText[57]))).append(GameView.uiText[itemIndex]).append(GameView.uiText[56]).toString(), centerX, textY, 17, colors[leftColor * 2], colors[leftColor * 2 + 1]);
            GameView.drawArtText(g, (new StringBuffer(String.valueOf(GameView.uiText[57]))).append(GameView.uiText[secondIndex]).append(GameView.uiText[56]).toString(), centerX, textY + lineHeight, 17, colors[rightColor * 2], colors[rightColor * 2 + 1]);
            g.setColor(GameView.colorWhite);
        } else
        {
            // Without offers, a single message is centred around the screen's middle line.
            GameView.drawArtText(g, "V\u00e0ng \u00edt h\u01a1n Ph\u00edm m\u1ec1m b\u00ean ph\u1ea3i \u0111\u1ec3 tr\u1edf v\u1ec1!", centerX, centerY - (lineHeight >> 1), 17, 15705682, 12400681);
        }
        drawSoftKeys(g, softKeys);
    }

    /**
     * Reads the key from keyState[1]. A purchase needs at least 100 coins. Up and down switch
     * between the two offers.
     */
    public static final void handleTeleportKey(GameCanvas canvas)
    {
        // Reads the key stored in keyState[1], not a key passed in.
        switch(canvas.keyState[1])
        {
        default:
            break;

        case -7:
            // Leaving resets cursors, reloads stage images in mode 2 and dialog text only when
            // none is loaded, then returns to world state 2.
            canvas.resetMenuCursors();
            GameView.loadStageImages(GameView.stageMode, 2);
            if(GameView.dialogText == null)
                GameView.loadDialogText(1);
            GameCanvas.offerChoice = 0;
            // the next visit shows the two offers again, not the last message
            GameCanvas.showOffers = true;
            canvas.setWorldState((byte)2);
            break;

        case -6:
        case -5:
        case 53:
            // Hero state and nextState are set to 1 on every confirm, whether or not the purchase
            // goes through.
            canvas.hero.state = 1;
            canvas.hero.nextState = 1;
            GameCanvas.showOffers = true;
            // each purchase costs 100 coins
            if(canvas.hero.coins >= 100)
            {
                // offerChoice 0 buys the first offer (cachedMap 5..7) and any other value buys the
                // second (8..10).
                if(GameCanvas.offerChoice == 0)
                {
                    // cachedMap[5] becomes the level and cachedMap[6] and [7] the hero position
                    // before enterWorld(2); the second offer uses entries 8, 9 and 10 the same
                    // way.
                    GameView.level = GameCanvas.cachedMap[5];
                    canvas.hero.moveTo(GameCanvas.cachedMap[6], GameCanvas.cachedMap[7]);
                    canvas.enterWorld((byte)2);
                } else
                {
                    GameView.level = GameCanvas.cachedMap[8];
                    canvas.hero.moveTo(GameCanvas.cachedMap[9], GameCanvas.cachedMap[10]);
                    canvas.enterWorld((byte)2);
                }
                // Coins are taken only after the world has been entered.
                canvas.hero.coins -= 100;
                return;
            }
            // With under 100 coins, clearing showOffers makes the next drawTeleportOffers show the
            // single message instead of the offers.
            GameCanvas.showOffers = false;
            return;

        case -2:
        case -1:
            // Up and down flip offerChoice between 0 and 1, so with two offers both keys act the
            // same.
            GameCanvas.offerChoice = GameCanvas.offerChoice == 0 ? 1 : 0;
            return;
        }
    }

    /**
     * Draws the screen picked by GameCanvas.menuMode, then soft keys in the style chosen by that
     * case. Kind 15 draws its own labels.
     */
    public static final void drawScreen(Graphics g, GameCanvas canvas)
    {
        // Style 6 shows both default soft-key labels unless a case changes it.
        int softKeys = 6;
        int backgroundColors[] = {
            9724489, 14514716
        };
        g.setColor(backgroundColors[0]);
        g.setFont(GameCanvas.uiFont);
        drawBackground(g);
        int textHeight = GameCanvas.uiFont.getHeight();
        // The width of a full-width character serves as the layout unit for the cases below.
        int textWidth = GameCanvas.uiFont.charWidth('\u4E2D');
        int startY = GameView.screenHeight >> 2;
        int lineSpacing = textHeight + 3;
        String title = null;
        String bodyText = null;
        int slotIndex = -1;
        int leftX = 0;
        int rightX = 0;
        switch(GameCanvas.menuMode)
        {
        default:
            break;

        case 10:
            softKeys = 4;
            // The text is drawn twice, in black and then in 14274627 one pixel lower, giving a
            // shadowed look on the banner.
            int selectedY = centerY - (textHeight >> 1);
            drawCenteredBanner(g, centerY - (GameView.effectImages[4].getHeight() >> 1));
            g.setColor(0);
            g.drawString(GameView.uiText[18], centerX, selectedY, 17);
            g.setColor(14274627);
            g.drawString(GameView.uiText[18], centerX, selectedY + 1, 17);
            break;

        case 12:
            // Lists canvas.subMenuIds with the entry at saveCursor highlighted.
            drawListMenu(g, canvas, canvas.saveCursor);
            break;

        case 13:
            softKeys = 4;
            int equipLabelX = centerX - (GameView.monsterImages[3].getWidth() >> 1);
            title = GameView.menuText[canvas.menuCol];
            drawSectionTitle(g, title, 0, 50);
            String equipLabels[] = {
                "V\u0169 kh\u00ed:", "Ao Gi\u00e1p:", "\u0110\u1ed3 trang s\u1ee9c:", "Ma thu\u1eadt:"
            };
            int slotHeight = GameView.stageImages[2].getHeight();
            // Row spacing is the slot height when it exceeds the font height, otherwise font
            // height plus 13. Example: slot 24 and font 16 give 24; slot 14 and font 16 give 29.
            int rowSpacing = slotHeight > textHeight ? slotHeight : textHeight + 13;
            g.setColor(16772930);
            // Slots end at the right edge of the centred title image monsterImages[3], and labels
            // start at its left edge.
            int slotX = (GameView.monsterImages[3].getWidth() >> 1) + centerX - GameView.stageImages[2].getWidth();
            for(int ei = 0; ei < 4; ei++)
            {
                g.drawImage(GameView.stageImages[2], slotX, 100 + ei * rowSpacing, 20);
                g.drawString(equipLabels[ei], equipLabelX, 100 + ei * rowSpacing, 20);
            }

            // map each equipped item id to its row in the item table
            int equipIndex[] = new int[canvas.hero.equip.length];
            // Item rows begin at index 7 of stageTable; column 0 is compared with each equipped
            // id, and a later matching row overwrites an earlier one.
            for(int ti = 7; ti < GameView.stageTable.length; ti++)
            {
                for(int ei = 0; ei < canvas.hero.equip.length; ei++)
                    if(GameView.stageTable[ti][0] == canvas.hero.equip[ei])
                        equipIndex[ei] = ti;

            }

            // Centres a 16x16 icon in the slot: a slot 24 wide and tall gives offsets of 4.
            int iconX = slotX + (GameView.stageImages[2].getWidth() - 16 >> 1);
            int iconOffset = GameView.stageImages[2].getHeight() - 16 >> 1;
            for(int ei = 0; ei < 5; ei++)
            {
                // An equipped id of -1 marks an empty slot and draws no icon.
                if(canvas.hero.equip[ei] != -1)
                    GameView.drawTile(g, iconX, 100 + iconOffset + ei * rowSpacing, 16, 16, GameView.stageTable[equipIndex[ei]][2] - 1, GameView.stageImages[0]);
            }

            break;

        case 14:
            int coinX = centerX - (GameView.monsterImages[3].getWidth() >> 1);
            title = GameView.menuText[canvas.menuCol];
            drawSectionTitle(g, title, 0, 50);
            // 5x5 grid with 10-pixel gaps starting at y 85. Example: slot height 24 gives slotSize
            // 34 and gridWidth 160.
            int slotSize = GameView.stageImages[2].getHeight() + 10;
            int gridWidth = slotSize * 5 - 10;
            leftX = (GameView.screenWidth - gridWidth) >> 1;
            for(int row = 0; row < 5; row++)
            {
                for(int col = 0; col < 5; col++)
                    g.drawImage(GameView.stageImages[2], leftX + col * slotSize, 85 + row * slotSize, 20);

            }

            // Bag index maps to the grid row by row: index 7 lands at column 2, row 1. Entries
            // whose id is -1 are skipped, and icons sit 4 pixels inside each slot.
            for(int index = 0; index < canvas.hero.bag.length; index++)
            {
                if(canvas.hero.bag[index][0] == -1)
                    continue;
                GameView.drawTile(g, (index % 5) * slotSize + leftX + 4, (index / 5) * slotSize + 85 + 4, 16, 16, canvas.hero.bag[index][2] - 1, GameView.stageImages[0]);
            }

            // While lastKey cycles through 0..7, it is a multiple of 3 at 0, 3 and 6, so the coin
            // frame advances on three of every eight frames.
            if(canvas.lastKey % 3 == 0)
                animFrame++;
            if(animFrame == 4)
                animFrame = 0;
            // monsterImages[1] is cut into four frames side by side, each a quarter of its width.
            GameView.drawTile(g, coinX + 20, GameView.screenHeight - 10 - GameView.monsterImages[1].getHeight(), GameView.monsterImages[1].getWidth() >> 2, GameView.monsterImages[1].getHeight(), animFrame, GameView.monsterImages[1]);
            // The digits image is cut into ten cells of equal width for drawNumber.
            GameView.drawNumber(g, canvas.hero.coins, centerX - 5, GameView.screenHeight - 10 - (GameView.monsterImages[1].getHeight() - GameView.monsterImages[2].getHeight()), GameView.monsterImages[2].getWidth() / 10, GameView.monsterImages[2].getHeight(), GameView.monsterImages[2]);
            g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
            int highlightColor = 0;
            // lastKey counts 0..7 and wraps; highlight frame 1 is used while it is 4..7, so the
            // cursor switches look every four frames.
            if(canvas.lastKey == 7)
                canvas.lastKey = 0;
            else
                canvas.lastKey++;
            if(canvas.lastKey / 4 == 1)
                highlightColor = 1;
            // The 34x34 cursor tile is drawn 5 pixels up and left of the selected slot so it
            // surrounds the slot.
            GameView.drawTile(g, leftX + (canvas.selectedSlot % 5) * slotSize - 5, 85 + (canvas.selectedSlot / 5) * slotSize - 5, 34, 34, highlightColor, GameView.stageImages[1]);
            resetClip(g);
            // gridWidth also serves as the grid's height because the grid is square; the banner
            // goes 10 pixels below the grid.
            int bannerY = 85 + gridWidth + 10;
            int textY = bannerY + (GameView.effectImages[4].getHeight() - textHeight >> 1);
            String selectedText;
            switch(GameCanvas.subMode)
            {
            default:
                break;

            case 4:
                drawCenteredBanner(g, bannerY);
                g.setColor(9724489);
                // Splits the banner into three parts, each placed so a two-character label is
                // centred in its part. Example: gridWidth 160 and textWidth 12 give partWidth 53
                // and partX = leftX + 14.
                int partWidth = gridWidth / 3;
                int partX = (partWidth - (textWidth << 1) >> 1) + leftX;
                for(int ri = 0; ri < 3; ri++)
                {
                    selectedText = GameView.uiText[canvas.itemOptionTexts[ri]];
                    g.drawString(selectedText, partX + ri * gridWidth / 3, textY, 20);
                }

                // The selected option is drawn again over its normal copy in the highlight color.
                g.setColor(14668408);
                selectedText = GameView.uiText[canvas.itemOptionTexts[canvas.selectedOption]];
                g.drawString(selectedText, partX + canvas.selectedOption * gridWidth / 3, textY, 20);
                break;

            case 5:
                g.setColor(13487002);
                if(canvas.hero.bag[canvas.selectedSlot][0] == -1)
                    break;
                // Marquee: copies of the item's text are spaced 18 pixels per character, and
                // visibleCount covers the screen width plus two. Example: 10 characters give a
                // 180-pixel step, and a 240-pixel screen gives 3 copies.
                int visibleCount = GameView.screenWidth / (GameView.dialogText[canvas.hero.bag[canvas.selectedSlot][3]].length() * 18) + 2;
                // Scrolls 3 pixels per frame; once scrollPos reaches one step it drops to 0 and
                // that copy is redrawn, so the loop repeats without a jump.
                canvas.scrollPos += 3;
                // Clips the marquee to the banner area so copies outside it stay hidden.
                g.setClip(leftX, bannerY, gridWidth, GameView.effectImages[4].getHeight());
                for(int si = 0; si < visibleCount; si++)
                {
                    g.drawString(GameView.dialogText[canvas.hero.bag[canvas.selectedSlot][3]], si * (GameView.dialogText[canvas.hero.bag[canvas.selectedSlot][3]].length() * 18) - canvas.scrollPos, textY, 20);
                    if(canvas.scrollPos >= GameView.dialogText[canvas.hero.bag[canvas.selectedSlot][3]].length() * 18)
                    {
                        canvas.scrollPos = 0;
                        g.drawString(GameView.dialogText[canvas.hero.bag[canvas.selectedSlot][3]], si * (GameView.dialogText[canvas.hero.bag[canvas.selectedSlot][3]].length() * 18) - canvas.scrollPos, textY, 20);
                    }
                }

                break;

            case 6:
                drawCenteredBanner(g, bannerY);
                g.setColor(15461888);
                g.drawString(GameView.uiText[14], centerX, textY, 17);
                break;

            case 9:
                drawCenteredBanner(g, bannerY);
                // When all three pairs are filled, text 15 takes priority over the canPlace check.
                if(Hero.slotPairs[0][0] != -1 && Hero.slotPairs[1][0] != -1 && Hero.slotPairs[2][0] != -1)
                {
                    g.setColor(15461888);
                    g.drawString(GameView.uiText[15], centerX, textY, 17);
                } else
                if(canvas.canPlace)
                {
                    g.setColor(15461888);
                    g.drawString(GameView.uiText[16], centerX, textY, 17);
                } else
                {
                    g.setColor(15461888);
                    g.drawString(GameView.uiText[17], centerX, textY, 17);
                }
                break;
            }
            break;

        case 7:
            softKeys = 4;
            title = GameView.menuText[canvas.menuCol];
            drawSectionTitle(g, title, 0, 50);
            String attrTexts[] = {
                "Level:", "Kinh nghi\u1ec7m:", "Cu\u1ed9c s\u1ed1ng:", "Ma thu\u1eadt:", "T\u1ea5n c\u00f4ng:", "Qu\u1ed1c ph\u00f2ng:"
            };
            String attrValues[] = {
                (new StringBuffer()).append(canvas.hero.level).toString(), (new StringBuffer()).append(canvas.hero.xp).append(" / ").append(canvas.hero.nextLevelXp).toString(), (new StringBuffer()).append(canvas.hero.hp).append(" / ").append(canvas.hero.maxHp).toString(), (new StringBuffer()).append(canvas.hero.mp).append(" / ").append(canvas.hero.maxMp).toString(), (new StringBuffer()).append(canvas.hero.attack).toString(), (new StringBuffer()).append(canvas.hero.defense).toString(), ""
            };
            resetClip(g);
            // Labels are left-aligned four full-width characters left of centre; values use anchor
            // 24 (TOP|RIGHT) and end the same distance right of centre.
            leftX = centerX - (textWidth << 2);
            rightX = centerX + (textWidth << 2);
            for(int ai = 0; ai < 6; ai++)
            {
                g.setColor(statColors[ai]);
                g.drawString(attrTexts[ai], leftX, startY + ai * lineSpacing, 20);
                g.drawString(attrValues[ai], rightX, startY + ai * lineSpacing, 24);
            }

            break;

        case 16:
            drawBackground(g);
            // Credits rise one pixel per frame from 50 until the offset drops below -450, then
            // restart at 50; lines are 20 pixels apart.
            if(GameCanvas.creditsOffset < -450)
                GameCanvas.creditsOffset = 50;
            else
                GameCanvas.creditsOffset--;
            g.setColor(GameView.colorWhite);
            g.drawString("Gi\u01a1\u0301i thi\u00ea\u0323u:", GameView.screenWidth >> 1, 5, 17);
            // Clips the credits to a strip from y 25 to 25 pixels above the bottom, leaving the
            // heading at y 5 uncovered.
            g.setClip(0, 25, GameView.screenWidth, GameView.screenHeight - 50);
            for(int li = 0; li < GameCanvas.creditsLines.length; li++)
                g.drawString(GameCanvas.creditsLines[li], GameView.screenWidth >> 1, li * 20 + GameCanvas.creditsOffset, 17);

            break;

        case 17:
            g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
            g.setColor(0);
            g.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);
            g.setColor(0xff, 0xff, 0xff);
            g.drawString("OK \u0111\u1ec3 tho\u00e1t kh\u1ecfi c\u00e1c tr\u00f2 ch\u01a1i?", GameView.screenWidth >> 1, 30, 17);
            break;

        case 15:
            g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
            g.setColor(0);
            g.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);
            g.setColor(0xff, 0xff, 0xff);
            g.drawString("Quay tr\u1edf l\u1ea1i menu ch\u00ednh", GameView.screenWidth >> 1, 30, 17);
            g.drawString("Co\u0301", 5, GameView.screenHeight - 20, 20);
            g.drawString("Kh\u00f4ng", GameView.screenWidth - 20, GameView.screenHeight - 20, 20);
            break;

        case 1:
            // monsterImages[1] holds five stacked rows, each a fifth of its height, drawn centred
            // with 13 pixels between rows.
            int frameY = GameView.monsterImages[1].getHeight() / 5;
            int rowHeight = frameY + 13;
            // Centres the marker image vertically on the first row; menuCol moves it down one
            // rowHeight per step.
            int scrollY = 55 + (frameY - GameView.monsterImages[2].getHeight() >> 1);
            resetClip(g);
            g.drawImage(GameView.monsterImages[2], 0, scrollY + canvas.menuCol * rowHeight, 20);
            for(int ri = 0; ri < 5; ri++)
                GameView.drawTile(g, GameView.screenWidth - GameView.monsterImages[1].getWidth() >> 1, 55 + ri * rowHeight, GameView.monsterImages[1].getWidth(), frameY, ri, GameView.monsterImages[1]);

            break;

        case 2:
            softKeys = 4;
            bodyText = null;
            // Page width is a whole number of full-width characters, three fewer than fit the
            // screen, plus 1. Example: screen 240 and char 12 give 17 characters, 205 pixels.
            int pageWidth = 1 + textWidth * ((GameView.screenWidth / textWidth) - 3);
            leftX = centerX - (pageWidth >> 1);
            // The last quest with state 1 is the one shown; slotIndex stays -1 when none has that
            // state.
            for(int ii = 0; ii < canvas.hero.questStates.length; ii++)
                if(canvas.hero.questStates[ii] == 1)
                    slotIndex = ii;

            int lineIndex = 0;
            if(slotIndex == -1)
            {
                // With no active quest, one of two fixed messages is chosen from questStates[5]
                // and [6].
                if(canvas.hero.questStates[5] == 2 && canvas.hero.questStates[6] == 0)
                    bodyText = "\u0110\u1ec3 th\u1ecb tr\u1ea5n c\u1ed5 x\u01b0a c\u1ee7a Rollins \u0111\u1ec3 \u0111\u01b0\u1ee3c gi\u00fap \u0111\u1ee1!";
                else
                    bodyText = "Nh\u1eefng th\u00e1ch th\u1ee9c m\u1edbi \u0111ang ch\u1edd b\u1ea1n, \u0111\u1ebfn, ah!";
            } else
            {
                title = "Nhi\u1ec7m v\u1ee5";
                drawSectionTitle(g, title, 0, 50 + textHeight * lineIndex++);
                bodyText = GameCanvas.questTexts[slotIndex];
                GameCanvas.drawArtText(g, bodyText, centerX, 50 + textHeight * lineIndex++, 17, pageWidth);
                title = "Gi\u1edbi thi\u1ec7u";
                drawSectionTitle(g, title, 0, 50 + textHeight * lineIndex++);
                bodyText = GameCanvas.questTexts[slotIndex + 26];
            }
            resetClip(g);
            GameCanvas.drawArtText(g, bodyText, leftX, 50 + textHeight * lineIndex++, 20, pageWidth);
            break;

        case 3:
            // rightX is reused as row spacing: viewHeight split into menuIcons.length + 2 parts,
            // at least the font height.
            rightX = GameView.viewHeight / (canvas.menuIcons.length + 2);
            int listSpacing = rightX <= textHeight ? textHeight : rightX;
            for(int li = 0; li < canvas.menuIcons.length; li++)
            {
                int isCurrent = 0;
                // The row at optionCursor uses title style 1, the highlighted look.
                if(canvas.optionCursor == li)
                    isCurrent = 1;
                drawSectionTitle(g, GameView.uiText[canvas.menuIcons[li]], isCurrent, 50 + listSpacing * li);
            }

            break;
        }
        if(GameCanvas.menuMode != 15)
            drawSoftKeys(g, softKeys);
        return;
    }

    public static final void drawCenteredBanner(Graphics g, int y)
    {
        g.drawImage(GameView.effectImages[4], GameView.screenWidth >> 1, y, 17);
    }

    public static final void drawSectionTitle(Graphics g, String text, int style, int y)
    {
        int lineHeight = GameCanvas.uiFont.getHeight();
        // The title image's bottom lines up with the bottom of the text line: its top is y +
        // lineHeight minus the image height.
        g.drawImage(GameView.monsterImages[3], centerX, y + lineHeight - GameView.monsterImages[3].getHeight(), 17);
        g.setColor(0);
        // A black copy one pixel down and right gives the title its shadow.
        g.drawString(text, centerX + 1, y + 1, 17);
        // Style 0 uses 16772930; style 1 uses 65534 and adds two monsterImages[4] markers near the
        // ends of the title image; any other style throws IllegalArgumentException.
        switch(style)
        {
        case 0:
            g.setColor(16772930);
            break;

        case 1:
            g.setColor(65534);
            if(GameView.monsterImages[4] == null)
                throw new NullPointerException("image NullPointerException   m4");
            g.drawImage(GameView.monsterImages[4], (centerX - (GameView.monsterImages[3].getWidth() >> 1)) + 2, y + 2 + lineHeight - GameView.monsterImages[3].getHeight(), 20);
            g.drawImage(GameView.monsterImages[4], (centerX + (GameView.monsterImages[3].getWidth() >> 1)) - 2 - 4, y + 2 + lineHeight - GameView.monsterImages[3].getHeight(), 20);
            break;

        default:
            throw new IllegalArgumentException("Illegal type");
        }
        g.drawString(text, centerX, y, 17);
    }

    public static final void loadTitleImages()
    {
        try
        {
            // Both images are loaded in one try block, so an error on the first skips the second;
            // the error is only printed and the array entries keep their previous values.
            GameView.monsterImages[3] = Image.createImage(GameView.imagePath(2, "m3"));
            GameView.monsterImages[4] = Image.createImage(GameView.imagePath(2, "m4"));
        }
        catch(Exception er)
        {
            System.out.println((new StringBuffer("loadTitleImg my_arpg   er:")).append(er).toString());
        }
    }

    public static final void drawListMenu(Graphics g, GameCanvas canvas, int selectedIndex)
    {
        drawBackground(g);
        int lineHeight = GameCanvas.uiFont.getHeight();
        // Same spacing rule as menuMode 3, but based on screenHeight: never less than the font
        // height.
        int rawSpacing = GameView.screenHeight / (canvas.subMenuIds.length + 2);
        int lineSpacing = rawSpacing <= lineHeight ? lineHeight : rawSpacing;
        for(int li = 0; li < canvas.subMenuIds.length; li++)
        {
            int isCurrent = 0;
            if(selectedIndex == li)
                isCurrent = 1;
            drawSectionTitle(g, GameView.uiText[canvas.subMenuIds[li]], isCurrent, 50 + lineSpacing * li);
        }

    }

    public static final void handleOptionKey(int key, GameCanvas canvas)
    {
        switch(key)
        {
        default:
            break;

        case -5:
        case -6:
        case 53:
            // menuCol 0, 1 and 2 reset cursors and open menuMode 13, 14 and 7 with sub-game images
            // set 0; 3 and 4 open modes 2 and 3 with set 1 and keep the cursors.
            switch(canvas.menuCol)
            {
            case 0:
                canvas.resetMenuCursors();
                GameCanvas.menuMode = 13;
                canvas.worldController.loadSubGameImages(0);
                break;

            case 1:
                canvas.resetMenuCursors();
                GameCanvas.menuMode = 14;
                canvas.worldController.loadSubGameImages(0);
                break;

            case 2:
                canvas.resetMenuCursors();
                GameCanvas.menuMode = 7;
                canvas.worldController.loadSubGameImages(0);
                break;

            case 3:
                GameCanvas.menuMode = 2;
                canvas.worldController.loadSubGameImages(1);
                break;

            case 4:
                GameCanvas.menuMode = 3;
                canvas.worldController.loadSubGameImages(1);
                break;
            }
            break;

        case -1:
            // Up and down move menuCol within 0..4 through the GameView step helpers.
            canvas.menuCol = GameView.decrementToward(canvas.menuCol, 0, 4);
            break;

        case -2:
            canvas.menuCol = GameView.incrementToward(canvas.menuCol, 4, 0);
            break;

        case -7:
            // Same exit as handleTeleportKey's -7, but also resets menuCol to 0.
            canvas.resetMenuCursors();
            canvas.menuCol = 0;
            GameView.loadStageImages(GameView.stageMode, 2);
            if(GameView.dialogText == null)
                GameView.loadDialogText(1);
            canvas.setWorldState((byte)2);
            break;
        }
    }

    public static final void drawGridScreen(Graphics g, GameCanvas canvas)
    {
        // Same 5x5 layout as menuMode 14, but the cursor follows GameCanvas.tradeIndex; the slots
        // are drawn last, on top of the cursor tile and coin strip.
        int slotSize = GameView.stageImages[2].getHeight() + 10;
        int gridWidth = slotSize * 5 - 10;
        int startX = (GameView.screenWidth - gridWidth) >> 1;
        g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
        int highlightColor = 0;
        // Same lastKey cycle as menuMode 14, so calling both in one frame advances it twice.
        if(canvas.lastKey == 7)
            canvas.lastKey = 0;
        else
            canvas.lastKey++;
        if(canvas.lastKey / 4 == 1)
            highlightColor = 1;
        GameView.drawTile(g, startX + (GameCanvas.tradeIndex % 5) * slotSize - 5, 85 + (GameCanvas.tradeIndex / 5) * slotSize - 5, 34, 34, highlightColor, GameView.stageImages[1]);
        if(canvas.lastKey % 3 == 0)
            animFrame++;
        if(animFrame == 4)
            animFrame = 0;
        GameView.drawTile(g, (centerX - (GameView.monsterImages[3].getWidth() >> 1)) + 20, GameView.screenHeight - 10 - GameView.monsterImages[1].getHeight(), GameView.monsterImages[1].getWidth() >> 2, GameView.monsterImages[1].getHeight(), animFrame, GameView.monsterImages[1]);
        GameView.drawNumber(g, canvas.hero.coins, centerX - 5, GameView.screenHeight - 10 - (GameView.monsterImages[1].getHeight() - GameView.monsterImages[2].getHeight()), GameView.monsterImages[2].getWidth() / 10, GameView.monsterImages[2].getHeight(), GameView.monsterImages[2]);
        resetClip(g);
        for(int row = 0; row < 5; row++)
        {
            for(int col = 0; col < 5; col++)
                g.drawImage(GameView.stageImages[2], startX + col * slotSize, 85 + row * slotSize, 20);

        }

    }

    public static final void drawCroppedImage(Graphics g, int x, int y, int percent, Image image)
    {
        // Draws the leftmost percent of the image: percent 30 on an image 80 wide shows 24 pixels.
        GameView.drawClipped(g, 0, 0, percent * image.getWidth() / 100, image.getHeight(), x, y, image);
    }

    public static final void drawSoftKeys(Graphics g, int style)
    {
        // The soft-key line sits the font height plus 3 pixels above the bottom edge.
        int y = GameView.screenHeight - GameCanvas.uiFont.getHeight() - 3;
        String leftLabel = GameView.uiText[48];
        String rightLabel = GameView.uiText[9];
        boolean visible = true;
        // Style -1 hides both labels, 2 blanks the right, 4 blanks the left, 6 keeps both, 8 shows
        // only uiText[49] on the right, and 10 shows the left label with uiText[49] on the right;
        // any other style throws.
        switch(style)
        {
        case -1:
            visible = false;
            break;

        case 2:
            rightLabel = "";
            break;

        case 4:
            leftLabel = "";
            break;

        case 6:
            break;

        case 8:
            leftLabel = "";
            rightLabel = GameView.uiText[49];
            break;

        case 10:
            rightLabel = GameView.uiText[49];
            break;

        default:
            throw new IllegalArgumentException("style undefined");
        }
        if(visible)
        {
            // The clip is left set to this bottom strip on return, so callers that draw afterwards
            // reset it first.
            g.setClip(0, y, GameView.screenWidth, GameView.screenHeight - y);
            GameView.drawArtText(g, leftLabel, 0, y, 20, 0, 1244928);
            // The right label starts two full-width characters plus 3 pixels left of the right
            // edge.
            GameView.drawArtText(g, rightLabel, (GameView.screenWidth - (GameCanvas.uiFont.charWidth('\u4E2D') << 1)) - 3, y, 20, 0, 1244928);
        }
    }

    public static final void drawBackground(Graphics g)
    {
        // The backdrop image is drawn at the origin with anchor 20, TOP|LEFT.
        g.drawImage(GameView.monsterImages[0], 0, 0, 20);
    }

    public static final void resetClip(Graphics g)
    {
        // Restores the full-screen clip that many draw steps above rely on after a narrower clip.
        g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
    }
}
