package stage;

/**
 * Stage with every BaseStage behavior and nothing added or changed.
 */
public class SimpleStage extends BaseStage {

    public SimpleStage(String prefix, Config config) {
        super(prefix, config);
    }
}
