import java.util.TimerTask;

/**
 * The game loop: each run is one game step. A held key is handed back to the canvas, then the
 * canvas is asked to repaint, and its paint advances the game.
 */
public class MRAnimateTimerTask extends TimerTask {
    private MRAnimationCanvas canvas;
    boolean repeatKey = false; // set while a key is held, cleared on release
    int keyCode; // raw key code of the held key

    public MRAnimateTimerTask(MRAnimationCanvas canvas) {
        this.canvas = canvas;
    }

    public void run() {
        if (repeatKey) {
            canvas.keyPressed(keyCode);
        }
        canvas.repaint();
    }
}
