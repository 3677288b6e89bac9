// Stand-in for the host's interaction context of an operation result: the show parameters of the form it asks to show.
package kd.bos.entity.operate.interaction;

import java.util.HashMap;
import java.util.Map;

public class InteractionContext {

    private final Map<String, String> custShowParameter = new HashMap<>();

    public Map<String, String> getCustShowParameter() {
        return custShowParameter;
    }
}
