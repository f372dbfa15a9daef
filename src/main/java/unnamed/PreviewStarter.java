/*
 * Runnable posted one second after preview start; it makes the controller attach its fallback
 * preview surface.
 */
package unnamed;

/**
 * Attaches preview display surface.
 */
final class PreviewStarter implements Runnable {

    PreviewStarter(PreviewController manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        manager.attachPreviewSurface();
    }
    private PreviewController manager;
}
