package unnamed;

import com.string.core.StringOGL;

/**
 * Posted by StringOGL.pause(): the first pause of a run of nested pauses pauses the frame source.
 */
public final class PauseTask implements Runnable {
    private final StringOGL ogl;

    public PauseTask(StringOGL ogl) {
        this.ogl = ogl;
    }

    @Override
    public final void run() {
        // Only the pause that finds the count at zero stops the processor; nested pauses just add
        // to the count.
        if (StringOGL.incrementCount(ogl) == 0) {
            // The processor is gone once the renderer has been destroyed.
            FrameRecorder processor = StringOGL.getProcessor(ogl);
            if (processor != null) {
                processor.stop();
            }
        }
    }
}
