/*
 * Process-wide singleton that calls a single listener on a repeating CountDownTimer while not
 * paused. resume builds the timer on first use and clears the pause flag. pause only sets the
 * flag, so ticks keep arriving but skip the listener. reset cancels the timer, drops the listener
 * and puts speed back to 1.
 */
package prilaren.com.pack.timer;

import android.os.CountDownTimer;

public class FrameAnimator
{
    private final static FrameAnimator instance = new FrameAnimator();

    public static FrameAnimator getInstance()
    {
        return instance;
    }

    public interface Listener{
        void call();
    }

    private float speed = 1;
    private CountDownTimer timer = null;
    private Listener listener = null;
    private boolean paused = true;

    private FrameAnimator(){}

    public void startTimer()
    {
        if(timer != null)
        {
            timer.cancel();
            timer = null;
        }

        // ticks at 60 fps scaled by speed; restarts itself when it runs out
        timer = new CountDownTimer(Integer.MAX_VALUE, (long) (1000f / (speed * 60))){
            @Override
            public void onTick(long millisUntilFinished) {
                if(!paused)
                {
                    if(listener != null)
                    listener.call();
                }
            }

            @Override
            public void onFinish() {
                // Restarts this same timer, so ticking continues without startTimer.
                start();
            }
        };
        timer.start();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void reset()
    {
        pause();
        if(timer != null)
            timer.cancel();
        // Clearing the timer lets the next resume build a fresh one through startTimer.
        timer = null;
        listener = null;
        speed = 1;
    }

    public void resume()
    {
        if(paused)
        {
            if(timer == null)
                startTimer();
            paused = false;
        }
    }

    public void startWith(Listener listener)
    {
        setListener(listener);
        resume();
    }

    public void pause()
    {
        paused = true;
    }
}
