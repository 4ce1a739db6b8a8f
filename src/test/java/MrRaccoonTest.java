/*
 * Drives the game's MIDlet through MicroEmulator's headless host and checks each stage a player
 * reaches: the intro form, starting play, movement, pickups, the countdown, key repeat, closing
 * with saved scores, starting again and exiting. Tests run in name order and share one MIDlet,
 * display, canvas and off-screen image, so later tests build on earlier ones; for example, g's
 * first alert reports the score that b's first start stored. Tests that count steps cancel the
 * canvas's timer and call paint themselves, so each paint is exactly one game step. Private fields
 * are read by reflection, and displays are awaited by timed polling.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The jobs in the order a player meets them, on the one MIDlet that MicroEmulator's headless host
 * starts. Tests that count steps stop the game's own timer and paint by hand.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MrRaccoonTest {
    static Mr_Raccoon midlet;
    static Display display;
    static MRAnimationCanvas canvas;
    /**
     * Off-screen image the size of the canvas: step paints into it and pixel reads it back.
     */
    static Image screen;

    @BeforeClass
    public static void launch() throws Exception {
        Headless.main(new String[] {"--appclassloader", "system", "Mr_Raccoon"});
        // Polls every 100 ms, at most 100 times (about ten seconds), until the MIDlet exists and
        // its display shows something; if that never happens, midlet stays null and the reflection
        // below throws.
        for (int i = 0; i < 100 && (display == null || display.getCurrent() == null); i++) {
            Thread.sleep(100);
            midlet = (Mr_Raccoon) MIDletBridge.getCurrentMIDlet();
            display = midlet == null ? null : Display.getDisplay(midlet);
        }
        canvas = (MRAnimationCanvas) field(midlet, "canvas");
        screen = Image.createImage(canvas.getWidth(), canvas.getHeight());
    }

    /**
     * Finds only fields declared by the owner's own runtime class, not inherited ones; any other
     * name throws NoSuchFieldException.
     */
    static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** Gives the owner's own command as the host does. */
    static void command(Object owner, String name) throws Exception {
        ((CommandListener) owner).commandAction((Command) field(owner, name), display.getCurrent());
    }

    /**
     * Fails the test unless the display shows an instance of type within five seconds, then
     * returns what is current.
     */
    static Object shown(Class<?> type) throws InterruptedException {
        assertTrue(within(5000, () -> type.isInstance(display.getCurrent())));
        return display.getCurrent();
    }

    static boolean within(long ms, BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before the deadline, so a condition already true returns at
        // once; false comes only after ms pass without it, checked about every 10 ms.
        for (long end = System.currentTimeMillis() + ms; !condition.getAsBoolean(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
        }
        return true;
    }

    static void step(int n) {
        for (int i = 0; i < n; i++) {
            // Paints into the off-screen image; each paint advances the game one step, as a timer
            // repaint would, but without replaying a held key.
            canvas.paint(screen.getGraphics());
        }
    }

    /** Steps until the condition holds; the timer does not tick meanwhile. */
    static void stepUntil(BooleanSupplier condition) {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            // The check comes before each step, so a condition that already holds runs no steps
            // and at most 200 run.
            assertTrue("not reached in 200 steps", i < 200);
            canvas.timerCountDown = 0;
            step(1);
        }
    }

    static void tap(int gameAction) {
        // Maps a game action such as Canvas.RIGHT to this device's key code, so the canvas gets
        // the same codes as from a real key.
        int key = canvas.getKeyCode(gameAction);
        canvas.keyPressed(key);
        canvas.keyReleased(key);
    }

    static void stopSteps() throws Exception {
        ((Timer) field(canvas, "tm")).cancel();
        // Timer.cancel does not stop a run already under way, hence the wait.
        Thread.sleep(200); // a step already under way ends
    }

    /** A new game whose steps come only from step(). */
    static void freshGame() throws Exception {
        stopSteps();
        canvas.reStartSA();
        // reStartSA schedules steps again (test e relies on this), so they are stopped once more.
        stopSteps();
        canvas.showNotify();
        // steps that ran before the stop took the platform and the ground items from their start
        canvas.resetPlatform = canvas.resetBomb = canvas.resetYellowCoin = canvas.resetYellowCoin2 = true;
    }

    static int[] savedScores() throws Exception {
        RecordStore store = RecordStore.openRecordStore(Mr_Raccoon.REC_STORE, false);
        int[] scores = new int[store.getNumRecords()];
        for (int i = 0; i < scores.length; i++) {
            // Record IDs start at 1, hence i + 1; each record's first four bytes are read as a
            // big-endian int.
            scores[i] = new DataInputStream(new ByteArrayInputStream(store.getRecord(i + 1))).readInt();
        }
        store.closeRecordStore();
        return scores;
    }

    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Drops the alpha byte so the value compares with plain 0xRRGGBB colours.
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void a_launchShowsLogoAndIntro() throws Exception {
        Form form = (Form) shown(Form.class);
        // The intro has exactly two items: the logo image and the instruction text.
        assertEquals(2, form.size());
        assertNotNull(((ImageItem) form.get(0)).getImage());
        assertTrue(((StringItem) form.get(1)).getText().contains("**Instructions**"));
    }

    @Test
    public void b_firstStartShowsGameSeedsStoreAndAdvances() throws Exception {
        // Taken before Start, to check afterwards that the same form has become a single item.
        Form form = (Form) display.getCurrent();
        command(midlet, "cmStart");
        assertSame(canvas, shown(MRAnimationCanvas.class));
        assertNotNull(canvas.fuse2); // the last image loaded
        // The first start seeds all three records with 1.
        assertArrayEquals(new int[] {1, 1, 1}, savedScores());
        assertEquals(1, form.size());
        assertTrue(((StringItem) form.get(0)).getText().contains("presents Mr Raccoon"));
        // The countdown leaves its start of 90 within three seconds, so the game's own steps are
        // running.
        assertTrue(within(3000, () -> canvas.timer < 90));
    }

    @Test
    public void c_rightRunsLeftStopsUpJumps() throws Exception {
        freshGame();
        int ground = canvas.userY;
        step(2);
        // Read after two steps, so the values are already past their starting positions.
        int horizon = canvas.bckBottomX, platform = canvas.platformX, coin = canvas.yellowCoinX;
        tap(Canvas.RIGHT);
        step(1);
        assertEquals(horizon - 5, canvas.bckBottomX);
        assertEquals(platform - 5, canvas.platformX);
        assertEquals(coin - 5, canvas.yellowCoinX);
        // Left stops the scrolling rather than reversing it: after three more steps, nothing has
        // moved back.
        tap(Canvas.LEFT);
        step(3);
        assertEquals(horizon - 5, canvas.bckBottomX);
        assertEquals(platform - 5, canvas.platformX);

        tap(Canvas.UP);
        int top = ground;
        // A jump peaks 20 above the ground and lands within eight steps.
        for (int i = 0; i < 8; i++) {
            step(1);
            top = Math.min(top, canvas.userY);
        }
        assertEquals(ground - 20, top);
        assertEquals(ground, canvas.userY);
        assertFalse(canvas.racJumping);

        tap(Canvas.RIGHT);
        // From 70 px short of the platform, a three-step jump lands on it, 40 above the ground.
        stepUntil(() -> canvas.displayPlatform && canvas.platformX - canvas.userX == 70);
        tap(Canvas.UP);
        step(3);
        assertTrue(canvas.onPlatform);
        assertEquals(ground - 40, canvas.userY);
        stepUntil(() -> !canvas.onPlatform);
        assertEquals(ground, canvas.userY);
        // The raccoon stays up until the platform is at least 40 px behind it, then drops back to
        // the ground.
        assertTrue(canvas.platformX <= canvas.userX - 40);
    }

    @Test
    public void d1_groundCoinBombAndDiamond() throws Exception {
        freshGame();
        tap(Canvas.RIGHT);
        // The first pickup gives 10, the ground bomb costs one life and 10 off the timer, and the
        // second yellow coin adds 10 and is then no longer shown.
        stepUntil(() -> canvas.theScore > 0);
        assertEquals(10, canvas.theScore);
        int timer = canvas.timer;
        stepUntil(() -> canvas.theLife < 3);
        assertEquals(2, canvas.theLife);
        assertEquals(timer - 10, canvas.timer);
        stepUntil(() -> canvas.theScore > 10);
        assertEquals(20, canvas.theScore);
        assertFalse(canvas.displayYellowCoin2);
    }

    @Test
    public void d2_burntOutFuseExplodesAtNoCost() throws Exception {
        freshGame();
        tap(Canvas.RIGHT);
        stepUntil(() -> canvas.displayBomb);
        // Stopping in front of the bomb lets its fuse run out: it explodes without touching lives
        // or the timer.
        tap(Canvas.LEFT);
        int timer = canvas.timer;
        stepUntil(() -> !canvas.displayBomb);
        assertTrue(canvas.displayExplosion);
        assertEquals(3, canvas.theLife);
        assertEquals(timer, canvas.timer);
    }

    @Test
    public void d3_redCoinAndBombOnlyOnTheSixthPlatform() throws Exception {
        freshGame();
        tap(Canvas.RIGHT);
        int resets = 0;
        // Lives and timer are held up each step so the game never ends; resetPlatform is counted
        // before each step, and six resets come before the red coin appears.
        for (int i = 0; !canvas.displayRedCoin; i++) {
            assertTrue(i < 700);
            resets += canvas.resetPlatform ? 1 : 0;
            canvas.theLife = 3; // ground bombs keep hitting: keep the game going
            canvas.timer = 90;
            step(1);
        }
        assertEquals(6, resets);
        stepUntil(() -> canvas.platformX - canvas.userX == 70);
        tap(Canvas.UP);
        step(3);
        assertTrue(canvas.onPlatform);
        int score = canvas.theScore, timer = canvas.timer, lives = canvas.theLife;
        stepUntil(() -> !canvas.displayRedCoin);
        assertEquals(score + 20, canvas.theScore);
        // Timer T becomes T + 10 for the red coin, then bomb2 takes it back to T and costs one
        // life.
        assertEquals(timer + 10, canvas.timer);
        stepUntil(() -> !canvas.displayBomb2);
        assertEquals(lives - 1, canvas.theLife);
        assertEquals(timer, canvas.timer);
        stepUntil(() -> canvas.resetPlatform);
        stepUntil(() -> canvas.displayPlatform);
        assertFalse(canvas.displayRedCoin); // the seventh platform comes without them
        assertFalse(canvas.displayBomb2);
    }

    @Test
    public void e_timerTicksAndGameOverStopsSteps() throws Exception {
        freshGame();
        // From a fresh game, eleven steps leave the timer at 90 and the twelfth makes it 89.
        step(11);
        assertEquals(90, canvas.timer);
        step(1);
        assertEquals(89, canvas.timer);
        assertNotEquals(0xF0F0F0, pixel(canvas.gameOverX, canvas.gameOverY));
        canvas.theLife = 0;
        step(1);
        // With no lives left, one step paints the game-over image, whose pixel at gameOverX,
        // gameOverY is 0xF0F0F0.
        assertEquals(0xF0F0F0, pixel(canvas.gameOverX, canvas.gameOverY)); // the game-over image

        freshGame();
        canvas.timer = 1;
        canvas.reStartSA(); // the 100 ms steps again
        // Once the real steps bring the timer to 0, timerCountDown stops changing for half a
        // second, so steps are no longer running.
        assertTrue(within(3000, () -> canvas.timer == 0));
        Thread.sleep(200);
        int countDown = canvas.timerCountDown;
        Thread.sleep(500);
        assertEquals(countDown, canvas.timerCountDown);
    }

    @Test
    public void f_heldKeyRepeatsUntilReleased() throws Exception {
        freshGame();
        canvas.reStartSA();
        int up = canvas.getKeyCode(Canvas.UP);
        // A tap jumps only once; a held key makes the timer task replay it, so the raccoon jumps
        // again after landing until the key is released.
        canvas.keyPressed(up);
        canvas.keyReleased(up);
        assertTrue(within(1500, () -> !canvas.racJumping));
        assertFalse(within(1000, () -> canvas.racJumping)); // a tap jumps once

        canvas.keyPressed(up);
        assertTrue(within(1500, () -> !canvas.racJumping));
        assertTrue(within(500, () -> canvas.racJumping)); // held: jumps again after landing
        canvas.keyReleased(up);
        assertTrue(within(1500, () -> !canvas.racJumping));
        assertFalse(within(1000, () -> canvas.racJumping));
    }

    @Test
    public void g_closeSavesScoreAndShowsAlert() throws Exception {
        canvas.theScore = 50;
        command(canvas, "cmClose");
        String text = ((Alert) shown(Alert.class)).getString();
        // The alert's last score is the stored value from before this close; the first two records
        // then take the new score, while the third keeps the higher best.
        assertTrue(text, text.contains("Score:\n50\nLast Score:\n1\nBest Score\n50"));
        assertArrayEquals(new int[] {50, 50, 50}, savedScores());
        // TimerTask.cancel returns false for a task already cancelled, so closing stopped the
        // steps.
        assertFalse("steps still scheduled", ((TimerTask) field(canvas, "tt")).cancel());

        command(midlet, "cmStart");
        shown(MRAnimationCanvas.class);
        canvas.theScore = 30;
        command(canvas, "cmClose");
        text = ((Alert) shown(Alert.class)).getString();
        assertTrue(text, text.contains("Score:\n30\nLast Score:\n50\nBest Score\n50"));
        assertArrayEquals(new int[] {30, 30, 50}, savedScores());
    }

    @Test
    public void h_startAgainIsAFreshGame() throws Exception {
        // Low lives and timer are set before Start, to show that Start resets them; a timer of 89
        // allows one tick that has already happened.
        canvas.theLife = 1;
        canvas.timer = 5;
        command(midlet, "cmStart");
        shown(MRAnimationCanvas.class);
        assertEquals(3, canvas.theLife);
        assertEquals(0, canvas.theScore);
        assertTrue(canvas.timer >= 89);
        assertTrue(within(3000, () -> canvas.timer < 89));
    }

    @Test
    public void i_exitDestroysTheMidlet() throws Exception {
        command(midlet, "cmExit");
        // Exit replaces the current MIDlet within two seconds.
        assertTrue(within(2000, () -> MIDletBridge.getCurrentMIDlet() != midlet));
    }
}
