package kd.tsc.tsirm.formplugin.web.intv;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Runner;
import kd.bos.standin.Store;

/** The interview tests' session: their data loaded, steps run as the runner runs them. */
public final class IntvRun {

    public final Runner runner = new Runner();

    public IntvRun(long user) {
        steps("data a11/intv.json", "user " + user);
    }

    /** Runs the steps and returns what they printed, one line each. */
    public String steps(String... steps) {
        List<String> out = new ArrayList<>();
        try {
            for (String step : steps) {
                out.addAll(runner.exec(step));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return String.join("\n", out);
    }

    public static DynamicObject row(String entity, long id) {
        return Store.find(entity, id);
    }
}
