package game.hud;

import com.ralronix.poconghunter3.SoundManager;

// Restarts the success icon shake after every few playback callbacks.
class ShakeCallback implements SoundManager.Callback {
    final CoinRewardDialog outer;

    ShakeCallback(CoinRewardDialog coinRewardDialog) {
        outer = coinRewardDialog;
    }

    @Override
    public void run() {
        // The post-increment compares the old count, so the shake restarts when the old value is
        // 6, on the seventh call. The count then starts again from 0.
        if (outer.shakeCount++ > 5) {
            outer.shakeCount = 0;
            outer.pulseSuccessIcon();
        }
    }
}
