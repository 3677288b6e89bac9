// Stand-in for the host's operation interaction: the parameters of the form an operation asks the user with.
package kd.bos.entity.operate.interaction;

import java.util.HashMap;
import java.util.Map;

public class InteractionContext {

    private final Map<String, String> custShowParameter = new HashMap<>();

    public Map<String, String> getCustShowParameter() {
        return custShowParameter;
    }
}
