/*
 * Runs the game's screens as one state machine held in the state field. paintScreen draws the
 * current state and advances its animations each frame, handleKeys reacts to input in that same
 * state, and setState switches states, prepares what the new state needs and then clears the
 * sprite image cache. In STATE_GAME a back buffer holding the level's static scene is copied to
 * the screen, the player and mummy sprites are drawn over it, and Level's phase decides whether
 * the level slides open, the player dies or the level ends. The slide animations share slideOffset
 * and animTimer, so STATE_LEVEL, STATE_GAME and state 21 depend on those fields carrying over
 * between them.
 */
package com.valroto.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Resources;

/**
 * Main gameplay screen. Handles title screen, level selection, gameplay logic,
 * and various sub-menus. Extends BaseCanvas for painting and input handling.
 */
public final class GameScreen extends BaseCanvas {
    // Main state machine constants
    private static final short STATE_INTRO = 109;
    /**
     * State codes used with setState and the two switches; the splash, end and extra screens use
     * bare literals (110, 111, 9, 21) instead of named constants.
     */
    private static final short STATE_TITLE = 2;
    private static final short STATE_ABOUT = 3;
    private static final short STATE_HELP = 4;
    private static final short STATE_SOUND_SETTINGS = 5;
    private static final short STATE_LEVEL = 7;
    private static final short STATE_GAME = 8;
    
    // Phases reported by Level.getPhase()
    private static final short SUBSTATE_LEVEL_IN = 0;
    /**
     * Values compared against Level.getPhase() both while playing and on the end screen, so the
     * end screen shows and does whatever matches the phase the level finished in.
     */
    private static final short SUBSTATE_DYING = 1;
    private static final short SUBSTATE_LEVEL_OUT = 2;
    private static final short SUBSTATE_WON = 3;
    
    /** Total number of lives the player has */
    public static int lives = 3;
    
    /** Player sprite animation */
    static SpriteAnimation playerSprite;
    /** Enemy (mummy) sprite animation */
    static SpriteAnimation mummySprite;
    
    /** Path to menu background sprite sheet */
    private static final String MENU_BACKGROUND_SPRITE_SHEET = "menuback";
    /** Path to menu sprite sheet with all menu options */
    private static final String MENU_SPRITE_SHEET = "/menu.png";
    
    /** Menu option codes in display order; each code is also the row in /menu.png */
    private int[] menuItems = {0, 1, 6, 2, 3, 4, 5};  // 0 new game, 1 continue, 2 sound, 3 help, 4 about, 5 sub-view, 6 exit
    
    /**
     * Index into menuItems, not a menu code; the code shown is menuItems[menuIndex], which is also
     * the row drawn from /menu.png.
     */
    private int menuIndex = 0;
    /**
     * Vertical offset of the front menu image while it slides up; it is set to that image's height
     * on entering the title and counts down to 0, and menu items are drawn and keys accepted only
     * at 0.
     */
    private int menuSlideY = 0;
    
    /** State of the game */
    private short state = 0;
    
    /** Animation timer for various effects */
    private int animTimer = 0;
    /** Frame index for death animation */
    private int deadFrame = 0;
    
    /** Whether the game is paused */
    private static boolean paused = false;
    /** Currently selected option in pause menu */
    private int selectedOption = 0;
    /** Pause menu options indices: 0=Resume, 1=Sound, 2=Help, 3=Quit */
    private int[] options = { 0, 1, 2, 3 };
    
    /** Offscreen buffer for level drawing */
    private Image backBuffer = null;
    /** Current slide offset for level transition animation */
    private int slideOffset = 0;

    /**
     * Starts in state 110, where each paint draws the splash, and key presses go to
     * handleSplashKey.
     */
    public GameScreen() {
        setState((short) 110);
    }

    /**
     * Paints the current state.
     */
    public final void paintScreen(Graphics g) {
        // Called every frame, so the per-frame counters (menuSlideY, slideOffset, animTimer,
        // deadFrame) advance here as well as being drawn, and changing the frame rate changes
        // every animation's speed.
        switch (this.state) {
            case STATE_INTRO: {
                this.paintIntro(g);
                break;
            }
            case STATE_TITLE: { // Title Screen
                // subView is set by the title menu's code 5 and takes over both painting and key
                // handling until it is cleared.
                if (subView) {
                    paintSubView(g);
                } else {
                    // Draw background
                    SpriteUtil.drawSprite(g, MENU_BACKGROUND_SPRITE_SHEET, 0, 0, SpriteUtil.cellWidth, SpriteUtil.cellHeight, 0, 0, 0, 0);
                    
                    // Update slide animation
                    if (menuSlideY > 0) {
                        // Moves 15 pixels per frame and clamps at 0; for a 90-pixel image the
                        // slide takes 6 frames, and a height that is not a multiple of 15 ends on
                        // the clamp.
                        menuSlideY -= 15;
                        if (menuSlideY < 0) menuSlideY = 0;
                    }
                    
                    // Draw front menu decoration
                    Resources.drawAnchored(g, Resources.getImage("/menufront.png"), width >> 1, height + menuSlideY, Graphics.BOTTOM | Graphics.HCENTER);
                    
                    // Only draw menu items when slide is complete
                    if (menuSlideY == 0) {
                        // The selected item is drawn as a 141x31 cell at row menuItems[menuIndex]
                        // * 31, centred 40 pixels above the bottom, so menu code 3 reads source
                        // rows 93 to 123.
                        int x = width >> 1;
                        int y = height - 40;
                        // draw currently selected item
                        Resources.drawImageRegion(g, Resources.getImage(MENU_SPRITE_SHEET), 0, menuItems[menuIndex] * 31, 141, 31, 0, x, y, Graphics.VCENTER | Graphics.HCENTER);
                        
                        // Draw both halves of the arrow image beside the item, with a small jitter
                        Image menuimg = Resources.getImage("/menujt.png");
                        // The same random offset is added on the left and subtracted on the right,
                        // so both arrow halves shake outward or inward together by up to one pixel
                        // around their 80-pixel offsets from the centre.
                        int offsetX = Resources.randomBetween(-1, 1);
                        int halfWidth = menuimg.getWidth() / 2;
                        
                        // Left half
                        Resources.drawImageRegion(g, menuimg, 0, 0, halfWidth, menuimg.getHeight(), 
                                0, width / 2 - 80 + offsetX, y , Graphics.VCENTER | Graphics.HCENTER);

                        // Right half
                        Resources.drawImageRegion(g, menuimg, halfWidth, 0, halfWidth, menuimg.getHeight(), 
                                0, width / 2 + 80 - offsetX, y , Graphics.VCENTER | Graphics.HCENTER);
                    }
                }
                break;
            }
            case STATE_ABOUT: { // About Screen
                g.setColor(0xFFFFFF);
                g.setFont(Resources.font);
                // About and help are paged text in the shared MenuWidget, which setState fills
                // with the labels for that state; the arrows below appear only when the widget
                // reports a page in that direction.
                g.drawString("关 于", width >> 1, 10, Graphics.TOP | Graphics.HCENTER);
                menu.paint(g);
                // Draw navigation arrows
				if(menu.canGoBack()){
					Resources.drawAnchored(g, Resources.getImage("/xx.png"), (width >> 1) - 10, height - 2, Graphics.BOTTOM | Graphics.HCENTER);
				}
				if(menu.canGoForward()){
					Resources.drawAnchored(g, Resources.getImage("/ss.png"), (width >> 1) + 10, height - 2, Graphics.BOTTOM | Graphics.HCENTER);
				}
                // Soft key labels are drawn by paintSoftKeys with codes -1 and 2; the keys
                // themselves are handled in handleKeys under the same state.
                paintSoftKeys(g, (byte)-1, (byte)2);
                break;
            }
            case STATE_HELP: {// Help Screen
                SpriteUtil.drawSprite(g, "helpback", 0, 0, SpriteUtil.cellWidth, SpriteUtil.cellHeight, 0, 0, 0, 0);
                g.setColor(0xFFFFFF);
                g.setFont(Resources.font);
                g.drawString("帮 助", width >> 1, 10, Graphics.TOP | Graphics.HCENTER);
                menu.paint(g);
                // Draw navigation arrows
				if(menu.canGoBack()){
					Resources.drawAnchored(g, Resources.getImage("/xx.png"), (width >> 1) - 10, height - 2, Graphics.BOTTOM | Graphics.HCENTER);
				}
				if(menu.canGoForward()){
					Resources.drawAnchored(g, Resources.getImage("/ss.png"), (width >> 1) + 10, height - 2, Graphics.BOTTOM | Graphics.HCENTER);
				}
                paintSoftKeys(g, (byte)-1, (byte)2);
                break;
            }
            case STATE_SOUND_SETTINGS: { // Sound settings
                SpriteUtil.drawSprite(g, "helpback", 0, 0, SpriteUtil.cellWidth, SpriteUtil.cellHeight, 0, 0, 0, 0);
                g.setColor(0xFFFFFF);
                g.setFont(Resources.font);
                g.drawString("开启音效？", width >> 1, height >> 1, Graphics.BOTTOM | Graphics.HCENTER);
                // The two soft keys match handleKeys: mask 32768 turns sound on and mask 65536
                // turns it off.
                paintSoftKeys(g, (byte)3, (byte)4);
                break;
            }
            case STATE_LEVEL: { // Level transition animation
                SpriteUtil.drawSprite(g, "levelfront", 0, 0, SpriteUtil.cellWidth,
                        SpriteUtil.cellHeight, 0, 0, 0, 0);
                // block counts level slots in the order they are laid out, and is compared with
                // Level.levelIndex so that every earlier slot gets a completed marker and the loop
                // stops at the current one.
                int block = 0;
                // The map is a triangle of 15 slots: row y_ = 4 is the bottom row, 80 pixels lower
                // than row 0 and holding slots 0 to 4, then row 3 holds 5 to 8, and so on up to
                // the single slot 14 in row 0. Each row is shifted 14 pixels right per step up.
                levels:
                for (int y_ = 4; y_ >= 0; y_--) {
                    int x_ = 0;
                    while (x_ <= y_) {
                        // Levels before the current one are marked complete; the current one blinks
                        if (block++ == Level.levelIndex) {
                            // The current slot's marker is drawn only when the millisecond clock
                            // modulo 400 is above 300, so it shows for about 99 ms of every 400
                            // and blinks without needing a frame counter.
                            long remain = System.currentTimeMillis() % 400;
                            if (remain > 300) {
                                // Even rows run left to right and odd rows right to left (x uses
                                // y_ - x_), giving a zig-zag path. For example, levelIndex 6 falls
                                // in row 3 with x_ = 1, so it is drawn at x = 54 + 28 * 2 + 14 * 1
                                // = 124 and y = 205 - 20 = 185.
                                if (y_ % 2 == 0) {
                                    SpriteUtil.drawSprite(g, "leveling", 0, 0, 20, 18,
                                            0, 54 + x_ * 28 + 14 * (4 - y_), 205
                                            - (4 - y_) * 20, 0);
                                } else {
                                    SpriteUtil.drawSprite(g, "leveling", 0, 0, 20, 18,
                                            0, 54 + 28
                                            * (y_ - x_) + 14 * (4 - y_),
                                            205 - (4 - y_) * 20, 0);
                                }
                            }
                            break levels;
                        } else {
                            // Completed markers are 12x12 and offset by +4 and +3 from the 20x18
                            // current-level marker, which centres them in the same slot.
                            if (y_ % 2 == 0) {
                                SpriteUtil.drawSprite(g, "levelcomplete", 0,
                                        0, 12, 12, 0, 58 + x_
                                        * 28 + 14 * (4 - y_),
                                        208 - (4 - y_) * 20, 0);
                            } else {
                                SpriteUtil.drawSprite(g, "levelcomplete", 0,
                                        0, 12, 12, 0, 58 + 28
                                        * (y_ - x_) + 14 * (4 - y_),
                                        208 - (4 - y_) * 20, 0);
                            }
                        }
                        x_++;
                    }
                }
                // Slide animation transition
                if (this.slideLevelIn(g)) {
                    // Animation complete, enter game after short delay
                    animTimer++;
                    // slideLevelIn returns true only once slideOffset has passed half the cell
                    // width, so animTimer starts counting only after the panels are fully open.
                    // After 15 more frames the game state begins with animTimer left at 15, which
                    // the SUBSTATE_LEVEL_IN case relies on.
                    if (animTimer >= 15) {
                        slideOffset = 0;
                        setState(STATE_GAME);
                    }
                }
                break;
            }
            case STATE_GAME: {
                // While paused the level is not drawn at all, and the quit confirmation replaces
                // the pause menu entirely.
                if (paused) {
                    if (confirmVisible) {
                        paintConfirm(g);
                        break;
                    }
                    
                    // Black background
                    g.setColor(0);
                    g.fillRect(0, 0, width, height);
                    
                    int centerX = width >> 1;
                    // Rows start at y = 100 and are 20 pixels apart, so the four options sit at
                    // 100, 120, 140 and 160. The selected row gets a 13-pixel dark bar drawn
                    // before its label so the label stays on top.
                    int startY = 100;
                    int lineHeight = 20;
                    
                    for (int i = 0; i < options.length; i++) {
                        if (selectedOption == i) {
                            g.setColor(0x662906);
                            // Draw a highlight bar behind the text
                            g.fillRect(0, startY, width, 13);
                        }
                        
                        // Option labels are stacked rows of /menufont.png
                        int option = options[i];
                        Image fontImage = Resources.getImage("/menufont.png");
                        // The label image holds four equal-height rows, and options[i] picks the
                        // row, so options must not hold a value above 3.
                        int rowHeight = fontImage.getHeight() / 4;
                        Resources.drawImageRegion(g, fontImage, 0, rowHeight * option, fontImage.getWidth(), rowHeight,
                                0, centerX, startY, Graphics.TOP | Graphics.HCENTER);
                        
                        startY += lineHeight;
                    }
                } else {
                    // Game active state
                    SpriteUtil.drawImageRegion(g, backBuffer, 0, 0,
                            SpriteUtil.cellWidth, SpriteUtil.cellHeight, 0, 0, 0,
                            0);
                    
                    // Update animations
                    mummySprite.setPosition(Level.getSecondScreenX(), Level.getSecondScreenY());
                    // Sprite positions are refreshed from Level every frame before drawing, so the
                    // sprites follow Level's screen coordinates while tiles are mid-move.
                    mummySprite.advanceFrame();
                    playerSprite.setPosition(Level.getFirstScreenX(), Level.getFirstScreenY());
                    playerSprite.advanceFrame();

                    // Draw entities in correct order (based on position)
                    if (Level.secondX < Level.firstX) {
                        // Whichever sprite is drawn second appears on top. When the mummy's grid x
                        // is left of the player's, the mummy is drawn first; on equal x or when it
                        // is to the right, the player is drawn first and the mummy covers it.
                        mummySprite.draw(g);
                        if (!Level.isPlayerHidden()) {
                            playerSprite.draw(g);
                        }
                    } else {
                        if (!Level.isPlayerHidden()) {
                            playerSprite.draw(g);
                        }
                        mummySprite.draw(g);
                    }
                    
                    // Handle Game phases
                    switch (Level.getPhase()) {
                        // animTimer is 15 here only on entry from STATE_LEVEL, when slideOffset
                        // has just been reset to 0. The panels therefore slide open once more over
                        // the live scene, and resetting animTimer to 0 stops this branch from
                        // running again.
                        case SUBSTATE_LEVEL_IN: {
                            if (animTimer == 15) {
                                if (this.slideLevelIn(g)) {
                                    animTimer = 0;
                                }
                            }
                            paintSoftKeys(g, (byte)0, (byte)-1);
                            break;
                        }
                        case SUBSTATE_DYING: {
                            // Death animation with explosion effect
                            SpriteUtil.drawSprite(g, "dead", 
                                    (deadFrame/2)*40, 0, 40, 40, 0, 
                                    Level.getFirstScreenX(), 
                                    Level.getFirstScreenY(), 0);
                            
                            // deadFrame runs from 0 to 6 and the source x is (deadFrame / 2) * 40,
                            // so the 40x40 explosion shows columns 0, 0, 1, 1, 2, 2, 3 and then
                            // holds on column 3 while the panels close.
                            if (deadFrame < 6) {
                                deadFrame++;
                            }
                            
                            // slideOffset is still above half the width after the intro slide, so
                            // slideLevelOut first clamps it to half and then closes the panels 4
                            // pixels per frame. It returns true only after the offset drops below
                            // 0.
                            if (this.slideLevelOut(g)) {
                                // Draw full background after animation
                                g.drawImage(Resources.getImage("/levelback.png"), 0, 0, 0);
                                
                                // lives is saved as it stands at this point, whether play
                                // continues or not. A non-zero count reloads the level through
                                // STATE_LEVEL, which reads the lives back from SaveData; zero
                                // leads to the end screen.
                                if (lives != 0) {
                                    // Store remaining lives and restart level
                                    SaveData.getInstance().setLives(lives);
                                    SaveData.getInstance().save();
                                    setState(STATE_LEVEL);
                                } else {
                                    // No lives left, show the end screen
                                    SaveData.getInstance().setLives(lives);
                                    SaveData.getInstance().save();
                                    setState((short) 21);
                                }
                            }
                            break;
                        }
                        case SUBSTATE_LEVEL_OUT: {
                            // The && short-circuits, so the closing slide does not start or
                            // advance until Level.finishTurn() returns true.
                            if (Level.finishTurn() && this.slideLevelOut(g)) {
                                // Draw full background after animation
                                g.drawImage(Resources.getImage("/levelback.png"), 0, 0, 0);
                                setState((short) 21);
                            }
                            break;
                        }
                        case SUBSTATE_WON: {
                            if (Level.finishTurn() && this.slideLevelOut(g)) {
                                // Draw full background after animation
                                g.drawImage(Resources.getImage("/levelback.png"), 0, 0, 0);
                                setState((short) 21);
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
                break;
            }
            case 9: {
                this.paintSplash(g);
                break;
            }
            case 21: {// Game End Screen
                g.drawImage(Resources.getImage("/gameend.png"), 0, 0, 0);
                // The end screen picks its picture from the phase the level ended in, and
                // handleKeys uses the same phase to choose where a key press leads.
                switch (Level.getPhase()) {
                    case SUBSTATE_DYING: {
                        if (lives != 0) {
                            // Player still has lives left
                            Resources.drawAnchored(g, Resources.getImage("/jx.png"), width >> 1, 100, Graphics.TOP | Graphics.HCENTER);
                        } else {
                            // Game over - no lives left
                            Resources.drawAnchored(g, Resources.getImage("/gameover.png"), width >> 1, 100, Graphics.TOP | Graphics.HCENTER);
                        }
                        break;
                    }
                    case SUBSTATE_LEVEL_OUT: {
                        // Entering this state from the level-out case happened only after
                        // slideLevelOut returned true with slideOffset below 0. Nothing in
                        // setState(21) resets it, so this call returns true at once without
                        // drawing panels, and the completion image appears on the first frame.
                        if (this.slideLevelOut(g)) {
                           // Level completed!
                           Resources.drawAnchored(g, Resources.getImage("/sl.png"), width >> 1, 100, Graphics.TOP | Graphics.HCENTER);
                        }
                        break;
                    }
                    case SUBSTATE_WON: {
                        // Game won - you completed all levels!
                        Resources.drawAnchored(g, Resources.getImage("/gameend1.png"), width >> 1, 100, Graphics.TOP | Graphics.HCENTER);
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case 110: { // Splash screen
                this.paintSplash(g);
                break;
            }
            case 111: { // Splash finished: start music and go to the title
                // Music starts and the title opens only once updateSplash reports that it has
                // finished.
                if (this.updateSplash(g)) {
                    playMusic("/bg.mid", -1);
                    setState(STATE_TITLE);
                }
                break;
            }
        }
    }

    /**
     * Animates the level intro by sliding panels from left and right.
     */
    private boolean slideLevelIn(Graphics g) {
        // Negative offsets left over from a closing slide are raised to 0 so the opening always
        // starts from fully closed.
        if (slideOffset < 0) {
            slideOffset = 0;
        }
        // The left panel is drawn from source x = slideOffset at screen x 0, and the right panel
        // from the middle at screen x = half + slideOffset. Both shrink by slideOffset, so they
        // part outward from the centre.
        if (slideOffset <= SpriteUtil.cellWidth >> 1) {
            // Left part
            SpriteUtil.drawSprite(g, "levelback", slideOffset, 0, 
                    (SpriteUtil.cellWidth >> 1) - slideOffset, SpriteUtil.cellHeight, 0, 
                    0, 0, 0);
            // Right part
            SpriteUtil.drawSprite(g, "levelback", SpriteUtil.cellWidth >> 1, 0, 
                    (SpriteUtil.cellWidth >> 1) - slideOffset, SpriteUtil.cellHeight, 0, 
                    (SpriteUtil.cellWidth >> 1) + slideOffset, 0, 0);
            // With a 240-pixel cell (half 120), frames draw at offsets 0, 4, ... 120, which is 31
            // frames, and the 32nd call sees 124 and returns true without drawing.
            slideOffset += 4;
            return false;
        }
        return true;
    }

    /**
     * Animates the level exit by sliding panels outwards.
     */
    private boolean slideLevelOut(Graphics g) {
        // The reverse of slideLevelIn: an offset above half is first brought down to half so the
        // panels close from fully open.
        if (slideOffset > SpriteUtil.cellWidth >> 1) {
            slideOffset = SpriteUtil.cellWidth >> 1;
        }
        // Returns false on every frame that draws, so callers act on the first call after the
        // offset has gone below 0; for a half width of 120 that is after offsets 120 down to 0,
        // which is 31 frames.
        if (slideOffset >= 0) {
            // Left part
            SpriteUtil.drawSprite(g, "levelback", slideOffset, 0,
                    (SpriteUtil.cellWidth >> 1) - slideOffset, SpriteUtil.cellHeight, 0,
                    0, 0, 0);
            // Right part
            SpriteUtil.drawSprite(g, "levelback", SpriteUtil.cellWidth >> 1, 0,
                    (SpriteUtil.cellWidth >> 1) - slideOffset, SpriteUtil.cellHeight, 0,
                    (SpriteUtil.cellWidth >> 1) + slideOffset, 0, 0);
            // The offset ends negative, at -4 for a half width that is a multiple of 4, and later
            // code relies on it staying negative until STATE_LEVEL or STATE_GAME resets it.
            slideOffset -= 4;
            return false;
        }
        return true;
    }
    
    /**
     * Sets the current game state and initializes necessary resources.
     */
    private void setState(short state) {
        // The field is set before the switch, so each case can read it. Cases not listed here
        // change only the state and then the cache clearing below.
        this.state = state;
        switch (this.state) {
            case STATE_INTRO: {
                // Initialize intro game
                BaseCanvas.soundPlayer.stop();
                resetGame();
                break;
            }
            case STATE_TITLE: {
                // Every entry to the title restarts the menu slide from fully lowered, so keys are
                // ignored again until it finishes.
                menuSlideY = Resources.getImage("/menufront.png").getHeight();
                break;
            }
            case STATE_ABOUT: {
                // About and help reuse one MenuWidget, created on first use, and setup replaces
                // its labels each time either state is entered.
                if (this.menu == null) {
                    this.menu = new MenuWidget();
                }
                this.menu.setup(MenuLabels.aboutLabels(), Resources.font, 20, 30, width - 40, height - 60, 0);
                this.menu.setTextColor(0xFFFFFF);
                break;
            }
            case STATE_HELP: {
                if (this.menu == null) {
                    this.menu = new MenuWidget();
                }
                this.menu.setup(MenuLabels.helpLabels(), Resources.font, 20, 30, width - 40, height - 60, 0);
                this.menu.setTextColor(0xFFFFFF);
                break;
            }
            case STATE_LEVEL: {
                // The stage and lives always come from SaveData, so the title's new game and
                // continue options differ only in the SaveData reset or load that runs before
                // this.
                Level.levelIndex = SaveData.getInstance().getStage();
                lives = SaveData.getInstance().getLives();
                Level.loadLevel();
                int level = Level.levelIndex;
                
                // Create back buffer and draw level elements
                if (backBuffer == null) {
                    // The back buffer is created once at cell size and reused for every later
                    // level, so the scene is redrawn over the old one rather than into a fresh
                    // image.
                    backBuffer = Image.createImage(SpriteUtil.cellWidth,
                            SpriteUtil.cellHeight);
                }
                Graphics bbg = backBuffer.getGraphics();
                // Everything drawn into bbg here is static for the level, and paintScreen copies
                // this buffer once per frame instead of redrawing the scene.
                SpriteUtil.drawImageRegion(bbg,
                        SpriteUtil.loadImage("backdrop"), 0, 0, SpriteUtil.cellWidth,
                        SpriteUtil.cellHeight, 0, 0, 0, 0);
                SpriteUtil.drawImageRegion(bbg,
                        SpriteUtil.loadImage("backdrop"), 0, 0, SpriteUtil.cellWidth,
                        SpriteUtil.cellHeight, 0, 0, 0, 0);
                // levelIndex is zero-based, while the displayed number starts at 1. Digits are
                // 20x25 cells in the level strip; index 11 shows 12 as a "1" from source x 20 at
                // screen x 6, then a "2" from source x 40 at x 26.
                level++;
                if (level >= 10) {
                    SpriteUtil.drawImageRegion(bbg,
                            SpriteUtil.loadImage("level"), 20 * (level / 10), 0,
                            20, 25, 0, 6, 265, 0);
                }
                SpriteUtil.drawImageRegion(bbg, SpriteUtil.loadImage("level"),
                        20 * (level % 10), 0, 20, 25, 0, 26, 265, 0);
                // Life digits are 11x14 cells. Two-digit counts draw the tens at x 216 and the
                // units at x 227, while one digit is drawn at x 216; 12 lives show as "1" then
                // "2", 3 lives as a single "3".
                if (lives >= 10) {
                    SpriteUtil.drawImageRegion(bbg,
                            SpriteUtil.loadImage("lifes"), 11 * (lives / 10), 0,
                            11, 14, 0, 216, 273, 0);
                    SpriteUtil.drawImageRegion(bbg,
                            SpriteUtil.loadImage("lifes"), 11 * (lives % 10), 0,
                            11, 14, 0, 227, 273, 0);
                } else {
                    SpriteUtil.drawImageRegion(bbg,
                            SpriteUtil.loadImage("lifes"), 11 * (lives % 10), 0,
                            11, 14, 0, 216, 273, 0);
                }

                // Walls and the exit go into the same buffer, so Level must have loaded the level
                // before this point.
                Level.drawWalls(backBuffer.getGraphics());
                Level.drawExit(backBuffer.getGraphics());
                deadFrame = 0;
                
                // Create the player and mummy sprites once
                if (playerSprite == null) {
                    // Both sprites share one null check on playerSprite and use 40x40 frames. They
                    // are static, so one pair serves every level and every instance of this
                    // screen.
                    playerSprite = new SpriteAnimation(SpriteUtil.loadImage("player"), 40, 40);
                    mummySprite = new SpriteAnimation(SpriteUtil.loadImage("mummy"), 40, 40);
                }
                
                // Resetting to 0 makes the STATE_LEVEL paint open the panels from fully closed.
                slideOffset = 0;
                break;
            }
        }
        // Release cached images
        SpriteUtil.clearImageCache();
        // Runs after every state change, including those that only set the field, to release
        // cached images; anything drawn later reloads what it needs.
        System.gc();
    }

    /**
     * Handles key events for movement and navigation.
     */
    public final void handleKeys(int keys) {
        // Key masks are tested with keyMatches, and each state reads only its own set; the same
        // mask can mean different things in different states, such as 1028, which moves the player
        // up in play and pages forward in about and help.
        switch (this.state) {
            case STATE_INTRO: {
                this.handleIntroKey(keys);
                break;
            }
            case STATE_TITLE: { // Title - menu navigation
                if (subView) {
                    // In the extra view, mask 32768 resets the game through STATE_INTRO and mask
                    // 65536 only closes the view; any other key is ignored.
                    if (keyMatches(keys, 32768)) {
                        setState(STATE_INTRO);
                        subView = false;
                        return;
                    }
                    if (keyMatches(keys, 65536)) {
                        subView = false;
                        return;
                    }
                    return;
                }
                // Input is ignored until the menu has finished sliding in, matching when
                // paintScreen starts drawing the items.
                if (menuSlideY != 0) {
                    return;
                }
                if (keyMatches(keys, 5140)) {
                    // Selection wraps at both ends over the 7 entries: moving back from index 0
                    // gives index 6 (code 5), and moving forward from index 6 gives index 0 (code
                    // 0).
                    menuIndex = (menuIndex == 0 ? menuItems.length - 1 : menuIndex - 1);
                    return;
                }
                if (keyMatches(keys, 10560)) {
                    menuIndex = (menuIndex == menuItems.length - 1 ? 0 : menuIndex + 1);
                    return;
                }
                if (keyMatches(keys, 16416)) {
                    // The switch is on the menu code, not on the position, so reordering menuItems
                    // changes only the display order.
                    switch (menuItems[menuIndex]) {
                        case 0:
                            // New game - reset to level 1
                            SaveData.getInstance().reset();
                            setState(STATE_LEVEL);
                            break;
                        case 1:
                            // Load saved game
                            SaveData.getInstance().load();
                            setState(STATE_LEVEL);
                            break;
                        case 2:
                            setState(STATE_SOUND_SETTINGS);
                            break;
                        case 3:
                            setState(STATE_HELP);
                            return;
                        case 4:
                            setState(STATE_ABOUT);
                            break;
                        case 5:
                            subView = true;
                            break;
                        case 6:
                            exitGame();
                            break;
                    }
                }
                break;
            }
            case STATE_ABOUT: { // About - back navigation
                if (keyMatches(keys, 65536)) {
                    setState(STATE_TITLE);
                    return;
                }
                if (keyMatches(keys, 2304)) {
                    this.menu.selectPrevious();
                    return;
                }
                if (keyMatches(keys, 1028)) {
                    this.menu.selectNext();
                    return;
                }
                break;
            }
            case STATE_HELP: { // Help - back navigation
                if (keyMatches(keys, 65536)) {
                    if (paused) {
                        // Assigning the field directly instead of calling setState goes back to
                        // the paused game without reloading the level, so the back buffer, sprites
                        // and level state stay as they were.
                        state = STATE_GAME;
                    } else {
                        setState(STATE_TITLE);
                    }
                    return;
                }
                if (keyMatches(keys, 2304)) {
                    this.menu.selectPrevious();
                    return;
                }
                if (keyMatches(keys, 1028)) {
                    this.menu.selectNext();
                    return;
                }
                break;
            }
            case STATE_SOUND_SETTINGS: { // Sound settings
                if (keyMatches(keys, 32768)) {
                    // Sound choices return either to the paused game, by direct assignment so
                    // nothing reloads, or to the title through setState.
                    soundEnabled = true;
                    playMusic("/bg.mid", -1);
                    if (paused) {
                        state = STATE_GAME;
                    } else {
                        setState(STATE_TITLE);
                    }
                    return;
                }
                if (keyMatches(keys, 65536)) {
                    soundEnabled = false;
                    soundPlayer.stop();
                    if (paused) {
                        state = STATE_GAME;
                    } else {
                        setState(STATE_TITLE);
                    }
                    return;
                }
                break;
            }
            case STATE_LEVEL: {
                break;
            }
            case STATE_GAME: { // Gameplay
                if (paused) {
                    if (confirmVisible) {
                        // While the confirmation is shown, only masks 32768 and 65536 have an
                        // effect, and the return below stops any key from reaching the pause menu.
                        // Confirming clears paused before going to the title.
                        if (keyMatches(keys, 32768)) {
                            confirmVisible = false;
                            paused = false;
                            setState(STATE_TITLE);
                        } else if (keyMatches(keys, 65536)) {
                            confirmVisible = false;
                        }
                        return;
                    }
                    // Moving back wraps by adding options.length - 1 before the modulus, so from 0
                    // it goes to 3 without a negative result, and moving forward from 3 returns to
                    // 0.
                    if (keyMatches(keys, 1028)) {
                        // Previous option
                        selectedOption = (selectedOption + options.length - 1) % options.length;
                    } else if (keyMatches(keys, 2304)) {
                        // Next option
                        selectedOption = (selectedOption + 1) % options.length;
                    } else if (keyMatches(keys, 49184)) {
                        // Sound and help change state while paused stays true, which is what lets
                        // their back keys return directly to STATE_GAME.
                        switch (selectedOption) {
                            case 0: // Resume
                                paused = false;
								selectedOption = 0;
                                break;
                            case 1: // Sound Settings
                                setState(STATE_SOUND_SETTINGS);
                                break;
                            case 2: // Help
                                setState(STATE_HELP);
                                break;
                            case 3: // Quit
                                confirmVisible = true;
                                break;
                        }
                    }
                    return;
                }
                // Only allow movement if entities are settled on tiles
                if (Level.isSettled()) {
                    // Directional controls
                    if (keyMatches(keys, 1028)) {
                        // Move up
                        if (Level.isBlocked(true, 0)) {
                            // Each direction asks Level.isBlocked with its own code (0 up, 1
                            // right, 2 down, 3 left). A blocked move still plays that direction's
                            // animation, with 1 instead of 6, and leaves the position unchanged.
                            playerSprite.setUpAnimation(1);
                        } else {
                            playerSprite.setUpAnimation(6);
                            // The grid coordinate changes at once, and the start call receives the
                            // same direction code; drawing uses Level's screen coordinates, and no
                            // further moves are accepted until Level reports it is settled again.
                            Level.firstY--;
                            Level.startFirstMoveY(0);
                        }
                    } else if (keyMatches(keys, 2304)) {
                        // Move down
                        if (Level.isBlocked(true, 2)) {
                            playerSprite.setDownAnimation(1);
                        } else {
                            playerSprite.setDownAnimation(6);
                            Level.firstY++;
                            Level.startFirstMoveY(2);
                        }
                    } else if (keyMatches(keys, 4112)) {
                        // Move left
                        if (Level.isBlocked(true, 3)) {
                            playerSprite.setLeftAnimation(1);
                        } else {
                            playerSprite.setLeftAnimation(6);
                            Level.firstX--;
                            Level.startFirstMoveX(3);
                        }
                    } else if (keyMatches(keys, 8256)) {
                        // Move right
                        if (Level.isBlocked(true, 1)) {
                            playerSprite.setRightAnimation(1);
                        } else {
                            playerSprite.setRightAnimation(6);
                            Level.firstX++;
                            Level.startFirstMoveX(1);
                        }
                    } else if (keyMatches(keys, 32768)) {
                        // Pause game
                        paused = true;
                        // Pausing always opens the menu on Resume with no confirmation showing.
                        // The pause key is checked only while Level is settled, like the moves.
                        selectedOption = 0;
                        confirmVisible = false;
                    }
                }
                break;
            }
            case 9: {
                if (keyMatches(keys, 32768)) {
                    setState(STATE_TITLE);
                    return;
                }
                if (keyMatches(keys, 65536)) {
                    setState(STATE_TITLE);
                    return;
                }
                break;
            }
            case 21: { // Game end screen
                // A call with no keys set is ignored; otherwise any key leaves the end screen,
                // with the destination chosen by the phase.
                if (keys == 0) {
                    return;
                }
                // A death with lives left replays the level and one with no lives goes to the
                // title; a completed level loads the next stage from SaveData, and a won game
                // returns to the title.
                switch (Level.getPhase()) {
                    case SUBSTATE_DYING: {
                        // Replay the level if lives remain, otherwise back to the title
                        if (lives != 0) {
                            setState(STATE_LEVEL);
                        } else {
                            setState(STATE_TITLE);
                        }
                        break;
                    }
                    case SUBSTATE_LEVEL_OUT: {
                        // Level complete - go to next level
                        setState(STATE_LEVEL);
                        break;
                    }
                    case SUBSTATE_WON: {
                        // Game won - go back to the title
                        setState(STATE_TITLE);
                        break;
                    }
                }
                break;
            }
            case 110: {
                handleSplashKey(keys);
                break;
            }
        }
    }

    /**
     * Externally sets the game state.
     */
    public final void setStateByte(byte state) {
        // The byte is widened to a short and goes through setState, so outside callers get the
        // same setup and cache clearing as internal state changes.
        setState(state);
    }
}
