/*
 * A concrete pipeline stage that only passes its config to PipelineBase.
 */
package unnamed;

public final class PipelineStage extends PipelineBase {
    public PipelineStage(PipelineConfig pipelineConfig) {
        super(pipelineConfig);
    }
}
