package unnamed;

import com.string.core.StringOGL;

/**
 * Posted by StringOGL.resume(): the resume that balances the last outstanding pause resumes the
 * frame source.
 */
public final class ResumeTask implements Runnable {
    private final StringOGL ogl;

    public ResumeTask(StringOGL ogl) {
        this.ogl = ogl;
    }

    @Override
    public final void run() {
        if (StringOGL.decrementCount(ogl) == 0) {
            FrameRecorder processor = StringOGL.getProcessor(ogl);
            if (processor != null) {
                // reset() unpauses the frame source; start() would tear it down.
                processor.reset();
            }
        }
    }
}
