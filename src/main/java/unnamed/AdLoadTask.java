package unnamed;

public class AdLoadTask implements Runnable {

    public final AdLoader loader;

    public AdLoadTask(final AdLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {

        // If loading has already finished, act right away; otherwise the loader's load callbacks
        // do this once waitingForAd is set.
        if (loader.allSlotsReady()) {
            // all slots finished loading: show an ad or notify
            if (!loader.showNextAd()) {
                loader.notifyListener();
            }
        } else {
            loader.waitingForAd = true;
        }
    }
}
