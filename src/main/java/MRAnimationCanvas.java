import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas that runs the whole game. All state changes happen inside paint, so each paint is one
 * game step.
 */
public class MRAnimationCanvas extends Canvas implements CommandListener{
    private Random random;
    private Mr_Raccoon midlet;
    private Command cmClose;
    Image bck = null; // background environment
    Image heart = null; // life icon
    Image points = null; // score icon
    Image gameOver = null;
    Image bckBottom = null; // background horizon
    Image user = null; // reference to rac, used by all user actions
    Image rac1 = null; // running cycle images
    Image racStand = null;
    Image rac2 = null; 
    Image rac3 = null; 
    Image rac4 = null; 
    Image rac5 = null;  
    Image rac6 = null; 
    Image racJump1 = null; // take off
    Image racJump2 = null; // land (also fall)
    Image platform = null;
    Image yellowCoin = null;
    Image stars = null;
    Image redCoin = null;
    Image bomb = null;
    Image explosion1 = null;
    Image explosion2 = null;
    Image diamond = null;
    Image time = null; // timer icon
    Image fuse1 = null;
    Image fuse2 = null;
    
    private Timer tm;
    private Timer m_scheduler;
    private MRAnimateTimerTask tt;
    private int width;
    private int height;
    
    int keyTest; // used to read the game action of the key for key events
    
    private int heightDiff; // to adjust position elements depending on screen size
    private int widthDiff;
    
    int upperY; // used to set and control bounds (top of the screen)
    int lowerY; // bottom of screen
    int rightX; // right of screen
    int leftX; // left of screen

    int bckgrndX; // background image
    int bckgrndY;
    int bckBottomX2; // second image to appear during transition
    
    int actualSizeX; // non-used area of screen
    int actualSizeY;
    int startClipX = 0; // starting point for drawing
    int xSize = 0; // width of the drawing area
    int startClipY = 0; // starting point for drawing
    int ySize = 0;  // height of the drawing area
    
    Font theFont; // font for the status text
    int theLife; // numerical counter for life
    String stringTheLife; // string counter for life
    int scorePosX; // life counter position
    int scorePosX2; // score counter position
    int scorePosY; // same as life counter
    int heartX; // life icon positions
    int heartY;
    int pointsX; // score icon positions
    int pointsY;
    int theScore; // numeric score counter
    String stringTheScore; // string score counter
    boolean changeDisplay = false; // used to trigger new display on status lines
    int spareValue1;
    int spareValue2;
    int spareValue3;
    int spareValue4;
    int userX; // user position
    int userY;
    int gameOverX;
    int gameOverY;
    int bckBottomX; // ref to image in use
    int bckBottomY;
    boolean displayBckBottom2 = false; // true if the second background image to appear during transition needs to be displayed
    boolean displayBckBottom1 = true;
    int bckBottomAlignX; // used to co-ordinate the 2 background images
    int bckBottomResetX; 
    int bckBottomOffscreenX;
    int racCycle; // used to manage running cycle of rac
    boolean racRunning = false; // used to control rac
    boolean racJumping = false;
    boolean racRunningJump = false;
    boolean racStandingJump = false;
    int racJumpCycle; // used to control the state of the jump, up and down
    int jumpCounter;
    int platformX; // used to control platform
    int platformY;
    boolean displayPlatform = true;
    boolean resetPlatform = true;
    boolean countDownPlatform = true; // used to check when its time for the platform to be displayed
    int platformStartX; // set at the start - used to store preset object positions
    int platformStartY;
    int platformStopX; // point at which the platform is displayed
    int platformOffscreenX;
    int platformMaxX;    // used when landing on the platform
    int platformMinX;
    int platformFallEdgeX; // the edge of the platform where a fall must occur rather than a jump
    int platformLandY; // height on the platform
    int landMaxY; // maximum height the user can be at for landing on the platform
    int jumpBlockEdgeX; // used to make sure the user can't jump platforms that are positioned directly in front
    int spareValue5;
    int spareValue6;
    int spareValue7;
    boolean onPlatform = false; // true while the user stands on the platform
    boolean racFalling = false; // used to control fall after exiting platform
    int yellowCoinX; // used to control the yellow coin
    int yellowCoinY;
    boolean displayYellowCoin = false;
    boolean resetYellowCoin = true;
    boolean countDownYellowCoin = false;
    int starsX; // used when awarded a coin
    int starsY;
    boolean displayStars = false;
    int coinProxX; // used to check if the user is in "close proximity"
    int coinProxY;
    int redCoinX; // used to control the red coin
    int redCoinY;
    boolean displayRedCoin = false;
    boolean countDownRedCoin = false;
    int randomRedCoin; // set to 1 when the red coin should appear on the platform
    int bombX; // used to control a bomb
    int bombY;
    boolean displayBomb = false;
    boolean resetBomb = true;
    boolean countDownBomb = false; // used to check when it's time for the bomb to be displayed
    int bombProxX; // check if user is close enough to the bomb
    int bombProxY;
    int explosionX; // used to control the explosion
    int explosionY;
    boolean displayExplosion = false;
    int explosionCycle; // used to control the state of the explosion
    int bombX2; // control of the second bomb used on the platform
    int bombY2;
    boolean displayBomb2 = false;
    int yellowCoinX2; // used to control the second type of yellow coin (diamond)
    int yellowCoinY2;
    boolean displayYellowCoin2 = false;
    boolean resetYellowCoin2 = true;
    boolean countDownYellowCoin2 = false;
    String timerString; // string number to display the time on the timer
    int timer; // number to store timer value
    int timerCountDown; // used to count down the timer
    int timerX; // position of the string timer
    int timerY;
    int bombX3;
    int bombY3;
    boolean displayBomb3 = false;
    boolean resetBomb3 = true;
    boolean countDownBomb3 = false;
    int timeX; // position of the time icon used by the timer
    int timeY;
    int fuseX1; // these values position of the fuse used by the bombs
    int fuseY1;
    int fuseCycle1; // control the appearance of 2 fuse images to provide an animation effect
    boolean displayFuse1 = false;
    int fuseCounter1; // used to control how long explosives are visible before detonation
    int fuseX2;
    int fuseY2;
    int fuseCycle2;
    boolean displayFuse2 = false;
    int fuseCounter2;
    int fifthPlatform; // used to count the platforms up to the fifth, which brings the red coin and bomb
    int objectOffscreenX; // point at which ground objects leave the view
    int objectStopX; // point at which ground objects are displayed
    int itemY; // vertical position of all items that dont appear on platforms - because they are used at ground level
    int platformItemY; // vertical position of items on the platform
    int coinStartX; // stores the starting position of the coin - used for check when the coin should be shown on screen
    int bombStartX; // bomb
    int coin2StartX; // diamond
    
    public MRAnimationCanvas(Mr_Raccoon midlet) {
        this.midlet = midlet;
        width = getWidth();
        height = getHeight();
        random = new Random();
        cmClose = new Command("Close", Command.SCREEN, 1);
        addCommand(cmClose);
        this.setCommandListener(this);
        // Images are loaded before the task is scheduled with zero delay.
        initialiseItems(); // load images and assign
        tm = new Timer();
        tt = new MRAnimateTimerTask(this);
        tm.schedule(tt, 0, 100);
    }

    /**
     * Runs each time the canvas becomes visible, so showing it again puts score, lives, timer and
     * all positions back to their starting values.
     */
    protected void showNotify() {
        theFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL); // font for text
        // The play area is 110 x 110. On a 100 high screen heightDiff is 5.
        if (height < 110) {
            heightDiff = 110 - height; // 110 x 110 is used as the play area size
            heightDiff /= 2;  // works out the diff between actual screen height and the size required
        } else {
            heightDiff = 0;
        }
        if (width < 110) {
            widthDiff = 110 - width;
            widthDiff /= 2; // as above
        } else {
            widthDiff = 0;
        }
        // these details set up the boundaries of the screen if its 110 x 110
        actualSizeX = ((width - 110) / 2); // actual size is the space remaining if any  - width of screen minus the required size (110) gives the non filled in  area
        startClipX = 0 + actualSizeX;
        // The clip is always about 110 wide. A 176 wide screen gives actualSizeX 33, so startClipX
        // is 33 and xSize 110. A 100 wide screen gives -5 and 110, so the clip starts left of the
        // screen.
        xSize = width - (actualSizeX * 2); // the width minus any free area gives the usable size
        // same for the y below
        actualSizeY = ((height - 110) / 2);
        startClipY = 0 + actualSizeY;
        ySize = height - (actualSizeY * 2);
        // assigns border boundaries, used for collision reference
        upperY = startClipY;
        lowerY = startClipY + ySize;
        leftX = startClipX;
        rightX = startClipX + xSize;
        // set display positions for all items - backgrounds first
        bckgrndX = width / 2;
        bckgrndY  = height / 2 - heightDiff;
        bckBottomX = leftX + (55 + widthDiff);
        bckBottomY = height/ 2 +(33 - heightDiff);
        bckBottomX2 = leftX + (165 + widthDiff); // offset 165 = 2 images displayed side by side
        // status bar items
        scorePosY = upperY + heightDiff;
        scorePosX  = leftX + (15 + widthDiff); // required because the screen size does not always match the size of the rectangle
        scorePosX2 = leftX + (70 + widthDiff);
        heartX = leftX + (5 + widthDiff);
        heartY = upperY + (5 + heightDiff); // +5 adds a bit of a space around the icons
        pointsX = leftX + (55 + widthDiff);
        pointsY = upperY + (5 + heightDiff);
        gameOverX = width / 2;
        gameOverY = height / 2;
        // initialise score / position /etc
        stringTheScore = "0";
        theScore = 0;
        theLife = 3;
        stringTheLife = "3";
        // Example for 176 x 208: leftX 33, upperY 49, both diffs 0, so userX 53 and userY 129. On
        // 100 x 100, leftX is -5 and widthDiff is 5, so userX is 20 and userY is 70.
        userX = leftX + (20 + widthDiff);
        userY = upperY + (80 - heightDiff);
        bckBottomAlignX = leftX + (55 + widthDiff);
        bckBottomResetX = leftX + (165 + widthDiff);
        bckBottomOffscreenX = leftX - (55 + widthDiff);
        racCycle = 0;
        racJumpCycle = 0;
        jumpCounter = 0;
        racJumping = false;
        racRunningJump = false;
        racStandingJump = false;
        platformX = leftX + (55 + widthDiff); // used to reference the platform
        platformY = upperY + (56 - heightDiff); // used to reference the platform
        platformStartX = leftX + (400 + widthDiff); // platform will start to appear in the distance
        platformStartY = upperY + (39 - heightDiff); // determines the vertical / depth position of the platform
        platformStopX = leftX + (150 + widthDiff); // position where the platform is displayed
        platformOffscreenX = leftX - (60 + widthDiff); // when platform needs to be removed from the view
        // platform max, min and fallEdge are used when the user jumps platform
        platformMaxX = userX + 60; // the maximum the platform can be in x direction to allow landing on it
        platformFallEdgeX = userX - 40; // if this is reached during run then a fall is required rather than jump
        groundY = userY; // ground level, used to stop a fall
        // 40 above ground. It must stay a multiple of the 5 pixel fall step.
        platformLandY = userY - 40; // sets the y height used when landing on a platform
        landMaxY = userY - 30; // the highest the user can be for landing on a platform
        platformMinX = userX + 35; // the minimum the platform can be in x direction to allow landing on it
        jumpBlockEdgeX = userX + 50; // used to rule out jumping from platforms that are directly infront of user
        // items to be used at ground level
        objectStopX = leftX + (120 + widthDiff); // objects are displayed once they pass this point
        objectOffscreenX = leftX - (10 + widthDiff); // objects are removed once they pass this point
        yellowCoinX = leftX + (100 + widthDiff); // controls the yellow coin
        yellowCoinY = userY; // ground level
        yellowCoinX2 = leftX + (100 + widthDiff); // controls the second yellow coin
        yellowCoinY2 = userY;
        coinStartX = leftX + (200 + widthDiff); // used to set the location for the coin
        itemY = userY; // on the ground
        coin2StartX = leftX + (250 + widthDiff);
        // items on the platform get their own position
        redCoinX = leftX + (100 + widthDiff);
        redCoinY = userY; // used to reference the red coin
        // Same height as platformLandY. The red coin and the second bomb sit here, so the y test
        // in their hit checks can only pass while the user stands on the platform.
        platformItemY = userY - 40; // on the platform
        // Worked countdown: with stop at leftX + 120, the bomb starts 100 further right and needs
        // 21 moving steps (220 to 115) before the < test shows it. The coin needs 17 steps and the
        // diamond 27.
        bombStartX = coinStartX + 20; // bomb starts just behind the coin
        explosionCycle = 0;
        timerX = leftX + (25 + widthDiff);
        timerY = upperY + (10 + heightDiff); // second line of status bar
        timerString = "90"; // what the user starts with
        timer = 90;
        timerCountDown = 0;
        timeX = leftX + (10 + widthDiff);
        timeY = upperY + (15 + heightDiff);
        gameOverX = width / 2;
        gameOverY = height / 2; // point of gameOver image
        fuseCounter2 = 0;
        fuseCycle1 = 0; // used to control the appearance of 2 fuse images to provide a light animation, 1 should follow 0
        fuseCounter1 = 0; // counts to remove bomb if on screen for too long
        fuseCycle2 = 0;
        fifthPlatform = 0; // variable used to count platforms to the fifth
        randomRedCoin = 0;
    }

    int groundY;
    
    public void initialiseItems() {
        // One try covers every load, so the first failure leaves that image and all later ones
        // null. The error is only printed.
        try {
            bck = Image.createImage("/bck1.png");
            gameOver = Image.createImage("/gameOver.png");
            heart = Image.createImage("/life.png");
            points = Image.createImage("/score.png");
            bckBottom = Image.createImage("/bckBottom.png");
            rac1 = Image.createImage("/racC1.png");
            rac2 = Image.createImage("/racC2.png");
            rac3 = Image.createImage("/racC3.png");
            rac4 = Image.createImage("/racC4.png");
            rac5 = Image.createImage("/racC5.png");
            rac6 = Image.createImage("/racC6.png");
            racStand = Image.createImage("/racStand.png");
            racJump1 = Image.createImage("/racJump1.png");
            racJump2 = Image.createImage("/racJump2.png");
            platform = Image.createImage("/platform.png");
            yellowCoin = Image.createImage("/coin.png");
            stars = Image.createImage("/stars.png");
            redCoin = Image.createImage("/coin1.png");
            bomb = Image.createImage("/bomb2.png");
            explosion1 = Image.createImage("/ex1.png");
            explosion2 = Image.createImage("/ex2.png");
            diamond = Image.createImage("/diamond.png");
            time = Image.createImage("/time.png");
            fuse1 = Image.createImage("/bombFire1.png");
            fuse2 = Image.createImage("/bombFire2.png");
        } catch (Exception e) {
            System.out.println("error with image load: " + e);
        }
        // Set after the try, so user is whatever racStand holds even if loading failed.
        user = racStand;
    }

    /**
     * State advances only here, so every repaint, whoever requests it, is one more game step.
     */
    public void paint(Graphics graphics) {
        
        // This redraws the entire background in black
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, width, height); // redraws whole screen

        // Everything after this is clipped to the play area, and the black fill covers the rest of
        // the screen.
        graphics.setClip(startClipX, startClipY, xSize, ySize);
        graphics.drawImage(bck, bckgrndX, bckgrndY, Graphics.HCENTER | Graphics.VCENTER);
       
        // check if background 1 has reached the alignment point
        if (bckBottomX == bckBottomAlignX) {
            // These == tests only fire if the 5 pixel steps land exactly on the align and
            // offscreen points. Any change to the step or to those offsets must keep every
            // distance a multiple of 5. bckBottomX starts equal to bckBottomAlignX, so image 2 is
            // switched on at the first paint.
            displayBckBottom2 = true; // display both
            bckBottomX2 = bckBottomResetX; // reset background2
        // check if backround image 1 has reached off screen position - if so then turn it off
        } else if (bckBottomX == bckBottomOffscreenX) {
            displayBckBottom1 = false; // turn it off
        }

        // Background 2
        // check if background 2 has reached the alignment point
        if (bckBottomX2 == bckBottomAlignX) {
            // This runs after image 1's offscreen test. On the paint where image 1 reaches
            // offscreen and image 2 reaches alignment together (22 steps each when widthDiff is
            // 0), image 1 is switched back on and moved to the reset point. Swapping the blocks
            // would change that.
            displayBckBottom1 = true; // display both
            bckBottomX = bckBottomResetX; // reset background1
        // check if backround image 2 has reached off screen position - if so then turn it off
        } else if (bckBottomX2 == bckBottomOffscreenX) {
            displayBckBottom2 = false; // turn it off
        }

        // display background image 1
        if (displayBckBottom1 == true) {
            graphics.drawImage(bckBottom, bckBottomX, bckBottomY, Graphics.HCENTER | Graphics.VCENTER);
            // if running - make backgrounds move
            if (racRunning & !racJumping) {
                // The horizon moves only while running and not jumping; jumping moves it in the
                // jump block.
                bckBottomX -= 5;
            }
        }

        // display background image 2
        if (displayBckBottom2 == true) {
            graphics.drawImage(bckBottom, bckBottomX2, bckBottomY, Graphics.HCENTER | Graphics.VCENTER);
                if (racRunning & !racJumping) {
                    bckBottomX2 -= 5;
                }
        }  

            // TIMER
            // update timer
            if (timerCountDown < 11) {
                timerCountDown += 1;
            } else {
                // Reached on every 12th paint: the counter climbs 0..11 over 11 paints and this
                // paint resets it. The timer runs whether or not the user moves.
                timer -= 1;
                changeDisplay = true;
                timerCountDown = 0;
            }

        // Bomb    
        // check if bomb needs resetting
        if (resetBomb == true) { 
            bombX = bombStartX; // reset position
            bombY = itemY;
            countDownBomb = true; // control variable for bomb to start moving
            resetBomb = false;
        }
        // check if time to display the bomb
        if (countDownBomb == true) {
            // Strict <, so a countdown object first shows 5 inside objectStopX. The on screen move
            // test below still accepts it.
            if (bombX < objectStopX) { // set as a stop point
                displayBomb = true;
                countDownBomb = false;
            // only run this if raccoon is moving
            } else if ((racRunning | racJumping) == true) {
                // Objects advance during any jump, standing or running, as well as while running.
                bombX -= 5;
            }
        } 
        // is bomb required on screen - this is entered until the bomb moves out of bounds at which point resetBomb is true
        if (displayBomb == true) {
            // The fuse is placed once per showing, 5 right and 10 above the bomb. From then on it
            // moves only together with the bomb.
            if (!displayFuse1) {
                displayFuse1 = true;
                fuseX1 = bombX + 5;
                fuseY1 = bombY - 10;
                fuseCounter1 = 0;
            }
            // count how long the fuse has been burning
            if (displayFuse1) {
                fuseCounter1 += 1;
            }
            // check if close enough to the user
            bombProxX = Math.abs((bombX) - (userX)); // absolute to eliminate negative
            bombProxY = Math.abs((bombY) - (userY));
            // hit bomb conditions met
            if (bombProxX <= 10 & bombProxY < 5) {
                // if hit the object go blank, triggers bomb reset
                // explosion triggers
                explosionX = bombX;
                explosionY = bombY - 5; // vertical position needs to be just above the ground
                displayExplosion = true;
                changeDisplay = true;
                // Only a hit costs a life and 10 timer units. The timed detonation below shows the
                // same explosion but changes no counter.
                theLife -= 1;
                timer -= 10;
                displayBomb = false;
                countDownBomb = false;
                resetBomb = true;
                explosionCycle = 0;
                fuseCounter1 = 0;
                displayFuse1 = false;
            } else if (fuseCounter1 >= 40) { // if the fuse has burnt long enough then trigger explosion
                // explosion triggers
                explosionX = bombX;
                explosionY = bombY - 5; // vertical position needs to be just above the ground
                displayExplosion = true;
                displayBomb = false;
                countDownBomb = false;
                resetBomb = true;
                explosionCycle = 0;
                fuseCounter1 = 0;
                displayFuse1 = false;
            } else if ((bombX > objectOffscreenX) & bombX < objectStopX) { // only move on screen  
                // check if mr rac is running
                if ((racRunning | racJumping) == true) {
                    bombX -= 5; // normal run   
                    fuseX1 -= 5;
                }
            } else {
                    // if off the screen then stop it and allow for activating again
                    displayBomb = false;
                    // Leaving the screen resets the bomb to its start point, so it comes round
                    // again.
                    countDownBomb = false;
                    resetBomb = true;
                    fuseCounter1 = 0;
                    displayFuse1 = false;
            }
        }   

        // Coin 1   
        // check if coin needs resetting
        if (resetYellowCoin == true) {
            yellowCoinX = coinStartX; // reset position
            yellowCoinY = itemY;
            countDownYellowCoin = true; // control variable for coin to start moving
            resetYellowCoin = false;
        }
        // check if time to display the coin
        if (countDownYellowCoin == true) {
            if (yellowCoinX < objectStopX) { // set as a stop point
                displayYellowCoin = true;
                countDownYellowCoin = false;
            // only run this if raccoon is moving
            } else if ((racRunning | racJumping) == true) {
                yellowCoinX -= 5;
            }
        } 
        // is coin required on screen - this is entered until the coin moves out of bounds at which point resetYellowCoin is true
        if (displayYellowCoin == true) {
           // check if close enough to the user
            coinProxX = Math.abs((yellowCoinX) - (userX)); // absolute to eliminate negative
            coinProxY = Math.abs((yellowCoinY) - (userY));
            // hit coin conditions met
            if (coinProxX <= 10 & coinProxY < 5) {
                // if hit the object go blank, triggers coin reset
                // stars image displayed on the next draw
                displayStars = true;
                starsX = yellowCoinX;
                starsY = yellowCoinY - 10;
                changeDisplay = true;
                // Yellow coin and diamond are each worth 10, the red coin 20.
                theScore += 10;
                displayYellowCoin = false;
                countDownYellowCoin = false;
                // Collecting a coin sends it back to coinStartX, so the same coin keeps
                // reappearing.
                resetYellowCoin = true;    
            } else if ((yellowCoinX > objectOffscreenX) & yellowCoinX < objectStopX) { // only move on screen
                // check if mr rac is running
                if ((racRunning | racJumping) == true) {
                        yellowCoinX -= 5; 
                }
            } else {
                    // if off the screen then stop it and allow for activating again
                    displayYellowCoin = false;
                    countDownYellowCoin = false;
                    resetYellowCoin = true;
            }
        }   

         // Coin 2   
        // check if coin needs resetting
        if (resetYellowCoin2 == true) {
            yellowCoinX2 = coin2StartX; // reset position
            yellowCoinY2 = itemY;
            countDownYellowCoin2 = true; // control variable for coin to start moving
            resetYellowCoin2 = false;
        }
        // check if time to display the coin
        if (countDownYellowCoin2 == true) {
            if (yellowCoinX2 < objectStopX) { // set as a stop point
                displayYellowCoin2 = true;
                countDownYellowCoin2 = false;
            // only run this if raccoon is moving
            } else if ((racRunning | racJumping) == true) {
                yellowCoinX2 -= 5;
            }
        } 
        // is coin required on screen - this is entered until the coin moves out of bounds at which point resetYellowCoin2 is true
        if (displayYellowCoin2 == true) {
           // check if close enough to the user
            coinProxX = Math.abs((yellowCoinX2) - (userX)); // absolute to eliminate negative
            coinProxY = Math.abs((yellowCoinY2) - (userY));
            // hit coin conditions met
            if (coinProxX <= 10 & coinProxY < 5) {
                // if hit the object go blank, triggers coin reset
                // stars image displayed on the next draw
                displayStars = true;
                starsX = yellowCoinX2;
                starsY = yellowCoinY2 - 10;
                changeDisplay = true;
                theScore += 10;
                displayYellowCoin2 = false;
                countDownYellowCoin2 = false;
                resetYellowCoin2 = true;    
            } else if ((yellowCoinX2 > objectOffscreenX) & yellowCoinX2 < objectStopX) { // only move on screen
                // check if mr rac is running
                if ((racRunning | racJumping) == true) {
                        yellowCoinX2 -= 5; 
                }
            } else {
                    // if off the screen then stop it and allow for activating again
                    displayYellowCoin2 = false;
                    countDownYellowCoin2 = false;
                    resetYellowCoin2 = true;
            }
        }        

        // Platform    
        // check if platform needs resetting
        if (resetPlatform == true) {
            platformX = platformStartX; // reset position
            platformY = platformStartY;
            resetPlatform = false;
            countDownPlatform = true; // control variable for platform to start moving
            // The counter rises by one per platform reset. The reset that finds it at 5 sets
            // randomRedCoin and restarts the count, which first happens on the sixth reset.
            if (fifthPlatform >= 5) {
                randomRedCoin = 1;
                fifthPlatform = 0; // reset counter
            } else {
                fifthPlatform += 1;
            }
        }
        // check if time to display the platform
        if (countDownPlatform == true) {
            // Uses <= so a platform sitting exactly on platformStopX (after 50 steps from 400) is
            // accepted. The range test below accepts that position too.
            if (platformX <= platformStopX) { // set as a stop point
                displayPlatform = true;
                countDownPlatform = false;
                // put up the coin and the bomb
                if (randomRedCoin == 1) {
                    // The red coin is placed 10 left of the platform centre and the bomb 10 right,
                    // both at platform height.
                    displayRedCoin = true;
                    redCoinX = platformX - 10;
                    redCoinY = platformItemY;
                    displayBomb2 = true;
                    bombX2 = platformX + 10;
                    bombY2 = platformItemY;
                    randomRedCoin = 0; // only this platform carries them
                }
            // only run this if raccoon is moving
            } else if ((racRunning | racJumping) == true) {
                platformX -= 5;
            }
        } 
        // is platform required on screen - this is entered until the platform moves out of bounds at which point resetPlatform is true
        if (displayPlatform == true) {
            // only show the platform if not too far off the screen
            if (platformX <= platformStopX & platformX > platformOffscreenX) { // only move on screen
                // The platform bomb's fuse only counts while the platform is within its range.
                if (displayBomb2 == true) {
                    if (!displayFuse2) {
                        displayFuse2 = true;
                        fuseX2 = bombX2 + 5;
                        fuseY2 = bombY2 - 10;
                        fuseCounter2 = 0;
                    }
                    // count how long the fuse has been burning
                    if (displayFuse2) {
                        fuseCounter2 += 1;
                    }
                    // how long to allow fuse to burn
                    if (fuseCounter2 >= 40) {
                            // explosion triggers
                            explosionX = bombX2;
                            explosionY = bombY2 - 10;
                            displayExplosion = true;
                            displayBomb2 = false;
                            explosionCycle = 0;
                            fuseCounter2 = 0;
                            displayFuse2 = false;
                    }
                }

                // check if mr rac is running
                if ((racRunning | racJumping) == true) {
                        // The platform, red coin, bomb2 and its fuse all move only in this block,
                        // so they stay 10 apart. The red coin and bomb2 hit checks also run only
                        // while the user is running or jumping.
                        platformX -= 5; // move to left
                        // move the red coin with the platform
                        if (displayRedCoin == true) {
                             coinProxX = Math.abs((redCoinX) - (userX)); // absolute to eliminate negative
                            coinProxY = Math.abs((redCoinY) - (userY));
                            // hit coin conditions met
                            if (coinProxX <= 10 & coinProxY < 5) {
                                // if hit the object go blank
                                // stars image displayed on the next draw
                                displayStars = true;
                                starsX = redCoinX;
                                starsY = redCoinY - 10;
                                changeDisplay = true;
                                theScore += 20;
                                displayRedCoin = false;
                                // A red coin adds 10 to the timer and restarts the 12 paint
                                // countdown, so the next tick comes a full interval later.
                                timer += 10;
                                changeDisplay = true;
                                timerCountDown = 0;
                            } else {
                                redCoinX -= 5;
                            }
                        }

                        // move the extra bomb with the platform
                        if (displayBomb2 == true) {
                            bombProxX = Math.abs((bombX2) - (userX)); // absolute to eliminate negative
                            bombProxY = Math.abs((bombY2) - (userY));
                            // hit bomb conditions met
                            if (bombProxX <= 10 & bombProxY < 5) {
                                // if hit the object go blank
                                // explosion triggers
                                explosionX = bombX2;
                                explosionY = bombY2 - 10;
                                displayExplosion = true;
                                changeDisplay = true;
                                theLife -= 1;
                                timer -= 10;
                                displayBomb2 = false;
                                explosionCycle = 0;
                                fuseCounter2 = 0;
                                displayFuse2 = false;
                            } else {
                                bombX2 -= 5;
                                fuseX2 -= 5;
                            }
                        }
                }
           } else {
               // if the platform is now out of bounds  - reset it
               resetPlatform = true;
                displayPlatform = false;
                countDownPlatform = false;
                // can turn off the red coin here because it would only turn up on the platfrom, doing so turns it off on screen
                displayRedCoin = false;
                fuseCounter2 = 0;
                displayFuse2 = false;
            }
        }              

       // normal run animation
       if (racRunning == true & !racJumping) {
           // cycle running images
           if (racCycle == 0) { 
               // racCycle runs 0..5, one running frame per paint while running on the ground.
               user = rac1;
               racCycle += 1;
           } else if (racCycle == 1) {
               user = rac2;
               racCycle += 1;
           } else if (racCycle == 2) {
               user = rac3;
               racCycle += 1;
           } else if (racCycle == 3) {
               user = rac4;
               racCycle += 1;
           } else if (racCycle == 4) {
               user = rac5;
               racCycle += 1;
           } else if (racCycle == 5) {
               user = rac6;
               racCycle = 0;
           }        
        }

        // Platform creates a fall if the user is stood on it and the platform moves past the user
        if (onPlatform == true) { // must be on the platform to trigger
            // onPlatform stays true for the whole fall, so this sets racFalling again each paint
            // until the landing code clears both flags.
            if (platformX <= platformFallEdgeX) {
                // the platform is dropping away underneath - need to trigger a fall
                racFalling = true;
            }
        }  

        if (racFalling == true) {
            if (user != racJump2) {
                user = racJump2;
            }
            // Falls 5 per paint from platformLandY (ground - 40), so it takes 8 paints. The ==
            // test below needs the fall height to stay a multiple of 5, otherwise userY skips
            // groundY and the fall never ends.
            if (userY < groundY) {
                userY += 5;
            } else if (userY == groundY) {
                // set back to normal
                user = racStand; 
                racFalling = false;
                onPlatform = false;
            }
        }

        // jump
       if (racJumping == true) {
           // move backgrounds while jumping
               if (displayBckBottom1 == true) {
                   // Any jump scrolls the horizon, while the block above only scrolls it when
                   // running and not jumping. So the horizon never moves twice in one paint.
                   bckBottomX -= 5;
               }
               if (displayBckBottom2 == true) {
                   bckBottomX2 -= 5;
               }
           // determine which range of values to use for jumping
            if (racJumpCycle == 1) {
                if (racStandingJump == true) {
                    userY -= 5;
                } else if (racRunningJump == true) {
                    userY -= 10;
                }
            } else if (racJumpCycle == 2) {
                if (racStandingJump == true) {
                        userY += 5;
                    } else if (racRunningJump == true) {
                        userY += 10;
                    }
            }
            // check how long to change state
            if (jumpCounter > 2) {
                // Worked jump: the counter must pass 2, so each phase gets 4 moves. A running jump
                // goes up 40 over 4 paints and down 40 over 4. A standing jump goes 20 and 20.
                // Resetting jumpCounter at the phase change keeps the up and down counts equal, so
                // the user lands back on the same y.
                racJumpCycle += 1; // change state
                // if second state in series has now been hit then change image and reset jump counter
                if (racJumpCycle == 2) {
                    user = racJump2;
                    jumpCounter = 0;
                } else if (racJumpCycle == 3) {
                    // reset everything
                    user = racStand;
                    racJumping = false;
                    jumpCounter = 0;
                    racJumpCycle = 0;
                    racStandingJump = false;
                    racRunningJump = false;
                }
            } else {
                // if still in same jump phase then just keep counting
                jumpCounter += 1;
            }
        } 



    // land on the platform during a running jump
    if ((displayPlatform & racRunningJump == true) & (racJumpCycle == 1) & !racFalling){
         // Landing is only tested while still rising (racJumpCycle 1) in a running jump. After the
         // third rising step userY is ground - 30, which meets landMaxY, and the user snaps up to
         // platformLandY. A standing jump never goes above ground - 20, so it cannot land.
         if (userY <= landMaxY) {
            // The platform centre must be 35 to 60 right of the user, inclusive. On a 176 wide
            // screen userX is 53, so platformX must be 88 to 113. A jump that misses this window
            // falls back to the ground.
            if (platformX >= platformMinX & platformX <= platformMaxX) {
                userY = platformLandY;
                user = racStand;
                     racJumping = false;
                    jumpCounter = 0;
                    racJumpCycle = 0;
                    racStandingJump = false;
                    racRunningJump = false;
                    onPlatform = true;
             }
         }
    }

            // Drawing order sets the overlap: on the platform the user is drawn after it and sits
            // on top.
            if (onPlatform) {
                if (displayPlatform == true) {
                     graphics.drawImage(platform, platformX, platformY, Graphics.HCENTER | Graphics.VCENTER);
                }
                 graphics.drawImage(user, userX, userY, Graphics.BOTTOM | Graphics.HCENTER);
            } else if (!onPlatform) {
                // Off the platform the platform is drawn after the user, so it covers him where
                // they overlap.
                graphics.drawImage(user, userX, userY, Graphics.BOTTOM | Graphics.HCENTER);
                // have platform just in background
                 if (displayPlatform == true) {
                     graphics.drawImage(platform, platformX, platformY, Graphics.HCENTER | Graphics.VCENTER);
                }
            }

        // now the items
        if (displayYellowCoin == true) {
            graphics.drawImage(yellowCoin, yellowCoinX, yellowCoinY, Graphics.BOTTOM | Graphics.HCENTER);
        }

         if (displayYellowCoin2 == true) {
            graphics.drawImage(diamond, yellowCoinX2, yellowCoinY2, Graphics.BOTTOM | Graphics.HCENTER);
        }


        if (displayBomb2 == true) {
            graphics.drawImage(bomb, bombX2, bombY2, Graphics.BOTTOM | Graphics.HCENTER);
        }
        if (displayFuse2 == true) {
            // Alternates the two fuse images on each paint.
            if (fuseCycle2 == 0) {
                graphics.drawImage(fuse1, fuseX2, fuseY2, Graphics.HCENTER | Graphics.VCENTER);
                fuseCycle2 = 1;
            } else if (fuseCycle2 == 1) {
                graphics.drawImage(fuse2, fuseX2, fuseY2, Graphics.HCENTER | Graphics.VCENTER);
                fuseCycle2 = 0;
            }
        }

        if (displayBomb == true) {
            graphics.drawImage(bomb, bombX, bombY, Graphics.BOTTOM | Graphics.HCENTER);
        }

        if (displayFuse1 == true) {
            if (fuseCycle1 == 0) {
                graphics.drawImage(fuse1, fuseX1, fuseY1, Graphics.HCENTER | Graphics.VCENTER);
                fuseCycle1 = 1;
            } else if (fuseCycle1 == 1) {
                graphics.drawImage(fuse2, fuseX1, fuseY1, Graphics.HCENTER | Graphics.VCENTER);
                fuseCycle1 = 0;
            }
        }


        if (displayBomb3 == true) {
            graphics.drawImage(bomb, bombX3, bombY3, Graphics.BOTTOM | Graphics.HCENTER);
        }

        if (displayRedCoin == true) {
            graphics.drawImage(redCoin, redCoinX, redCoinY, Graphics.BOTTOM | Graphics.HCENTER);
        }
        if (displayExplosion == true) {
            // The explosion shows three paints (ex1, ex2, ex1). Both bombs share this state, so a
            // new blast restarts the cycle at the new spot.
            if (explosionCycle == 0) {
                graphics.drawImage(explosion1, explosionX, explosionY, Graphics.HCENTER | Graphics.VCENTER);
                explosionCycle += 1;
            } else if (explosionCycle == 1) {
                graphics.drawImage(explosion2, explosionX, explosionY, Graphics.HCENTER | Graphics.VCENTER);
                explosionCycle += 1;
            } else if (explosionCycle == 2) {
                graphics.drawImage(explosion1, explosionX, explosionY, Graphics.HCENTER | Graphics.VCENTER);
                displayExplosion = false;
                explosionCycle = 0;
            }
        }
        // stars
        if (displayStars == true) {
           graphics.drawImage(stars, starsX, starsY, Graphics.HCENTER | Graphics.VCENTER);
           // Stars show for a single paint only.
           displayStars = false;   
        }

        // check whether changes to lives, score or timer made 
        if (changeDisplay) {
            // The status strings are rebuilt only when changeDisplay is set. Any change to
            // theLife, theScore or timer must set it, or the old value stays on screen.
            stringTheLife = Integer.toString(theLife);
            stringTheScore = Integer.toString(theScore);
            timerString = Integer.toString(timer);
            changeDisplay = false;
        }

        // put on the heart with number of lives and points with number of points
        graphics.setColor(0, 255, 0);
        graphics.setFont(theFont);
        graphics.drawImage(heart, heartX, heartY, Graphics.HCENTER | Graphics.VCENTER);
        graphics.drawString(stringTheLife, scorePosX, scorePosY, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(points, pointsX, pointsY, Graphics.HCENTER | Graphics.VCENTER);
        graphics.drawString(stringTheScore, scorePosX2, scorePosY, Graphics.TOP | Graphics.LEFT);

        // timer
        graphics.drawImage(time, timeX, timeY, Graphics.HCENTER | Graphics.VCENTER);
        graphics.drawString(timerString, timerX, timerY, Graphics.TOP | Graphics.LEFT);
        
        // Game Over!!!
            if (timer <= 0 || theLife <= 0) {
            // Checked after the status is drawn, so the final counters are visible under the
            // image. Every paint that still finds this condition calls gameOver again.
            graphics.drawImage(gameOver, gameOverX, gameOverY, Graphics.HCENTER | Graphics.VCENTER);
            gameOver();
        }

    }  // end paint()

    /**
     * A cancelled java.util.Timer cannot take new tasks, so a fresh Timer and task replace them.
     */
    public void gameOver() {
        tt.cancel();
        tm.cancel();
         tm = new Timer();
        tt = new MRAnimateTimerTask(this);
        // One-shot run after 100000 ms, replacing the 100 ms repeating schedule.
        tm.schedule(tt, 100000);
    }

    /**
     * Restarts the 100 ms schedule and clears the action flags. Score, lives, timer and positions
     * are not touched here; showNotify sets those.
     */
    public void reStartSA() {
        tm = new Timer();
        tt = new MRAnimateTimerTask(this);
        tm.schedule(tt, 0, 100); 
        changeDisplay = false;
        displayBckBottom2 = false; // true if the second background image to appear during transition needs to be displayed
        displayBckBottom1 = true;
        racRunning = false; // used to control rac
        racJumping = false;
        racRunningJump = false;
        racStandingJump = false;
        displayPlatform = true;
        resetPlatform = true;
        countDownPlatform = true; // used to check when its time for the platform to be displayed
        onPlatform = false; // true while the user stands on the platform
        racFalling = false;
        displayYellowCoin = false;
        resetYellowCoin = true;
        countDownYellowCoin = false;
        displayStars = false;
        displayRedCoin = false;
        countDownRedCoin = false;
        displayBomb = false;
        resetBomb = true;
        countDownBomb = false; // used to check when it's time for the bomb to be displayed
        displayExplosion = false;
        displayBomb2 = false; // control of the second bomb used on the platform
        displayYellowCoin2 = false; // used to control the second type of yellow coin (diamond)
        resetYellowCoin2 = true;
        countDownYellowCoin2 = false;
        displayBomb3 = false;
        resetBomb3 = true;
        countDownBomb3 = false;
        displayFuse1 = false;
        displayFuse2 = false;
        user = racStand;
    }

    protected void hideNotify() {
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == cmClose) {
            // The task and timer are cancelled before the current theScore is passed to the
            // midlet.
            tt.cancel();
            tm.cancel();
            hideNotify();
            midlet.RRScore(theScore);
            midlet.RMSScore();
            
        }
    }

    /**
     * Stores the raw key code, not a game action.
     */
    protected void keyRepeated(int keyCode) {
         if (hasRepeatEvents()) {
            tt.repeatKey = true;
            tt.keyCode = keyCode;
        }
    }

    protected void keyPressed(int keyCode) {
        // JUMP = UP   STOP = LEFT   RUN = RIGHT
        keyTest = getGameAction(keyCode); // test what key
        switch (keyTest) {
            // JUMP
            case UP:
                // no jump action if already jumping or falling
                if (!racFalling & !racJumping) {
                    // A running jump is refused while a shown platform's x lies from userX - 40 up
                    // to, not including, userX + 50. With userX 53 that is 13 to 102, which covers
                    // a platform directly ahead or underneath.
                    if (racRunning == true) {

                        // check for the platform moving away situation
                        if (displayPlatform == true & platformX >= platformFallEdgeX & platformX < jumpBlockEdgeX) {
                            // block jump
                        } else {
                            // running jump
                            racRunningJump = true;
                            racJumping = true;
                            user = racJump1;
                            racJumpCycle = 1;
                        }
                    // not in running state 
                    } else if (racRunning == false) {
                        // standing jump    
                        racJumping = true;
                        racStandingJump = true;
                        user = racJump1;
                        racJumpCycle = 1;
                    }
                }
            break;
            // STOP RUNNING
            case LEFT:
                // needs to be in running state and not falling
                if (!racFalling & racRunning == true) { 
                    racRunning = false;
                    user = racStand;
                }
                break;
            // RUN
            case RIGHT:
                // Running cannot be switched on mid-jump or mid-fall.
                if (racJumping | racFalling) {
                    // do nothing
                }else if (!racRunning) { // means all good to change to running state 
                    // update flag to true to switch to running state
                    racRunning = true;
                }
            break;
            default:
            break;
        }
        // Set after the switch for every key, handled or not.
        tt.repeatKey = true;
        tt.keyCode = keyCode; // uses the keyCode to update the timertask
    }

    protected void keyReleased(int keyCode) {
        // Any key release clears repeatKey.
        tt.repeatKey = false; // stops the timertask repeating
    }


}
