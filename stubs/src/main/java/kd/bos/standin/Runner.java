// The runner: plays the browser's part, reading a script of steps and printing what each step added to the logs.
package kd.bos.standin;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.bill.OperationStatus;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.base.BaseView;
import kd.bos.mvc.list.ListView;

public class Runner {

    private BaseView current;

    public Runner() {
        Host.reset();
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 1) {
            System.err.println("usage: SCRIPT");
            System.exit(2);
        }
        Runner runner = new Runner();
        for (String line : Files.readAllLines(Path.of(args[0]))) {
            if (line.isBlank() || line.trim().startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.trim());
            try {
                runner.exec(line).forEach(out -> System.out.println("    " + out));
            } catch (RuntimeException | IOException e) {
                System.out.println("    failed: " + e);
            }
        }
    }

    /** The form the next step acts on. */
    public BaseView current() {
        return current;
    }

    /** Runs one step and returns the lines it added to the logs, then what it prints itself. */
    public List<String> exec(String line) throws IOException {
        String[] words = line.trim().split("\\s+", 2);
        String rest = words.length > 1 ? words[1].trim() : "";
        String[] args = rest.isEmpty() ? new String[0] : rest.split("\\s+");
        int mark = Host.log().size();
        List<String> printed = new ArrayList<>();
        switch (words[0]) {
            case "data":
                for (String file : args) {
                    Store.load(file);
                }
                break;
            case "user":
                Host.login(Long.parseLong(args[0]));
                break;
            case "open":
                open(args);
                break;
            case "child":
                if (Host.lastShown() == null) {
                    throw new IllegalStateException("no form was shown");
                }
                current = Host.open(Host.lastShown());
                break;
            case "set":
                String[] pair = rest.split("\\s+", 2);
                current.getModel().setValue(pair[0], pair.length > 1 ? pair[1] : null);
                break;
            case "click":
                current.click(args[0]);
                break;
            case "op":
                current.invokeOperation(args[0]);
                break;
            case "select":
                ((ListView) current).select((Object[]) args);
                break;
            case "close":
                if (!rest.isEmpty()) {
                    current.returnDataToParent(new ObjectMapper().readValue(rest, Map.class));
                }
                current.close();
                break;
            case "show":
                for (String field : args) {
                    printed.add(field + " = " + Store.print(current.getModel().getValue(field)));
                }
                break;
            case "dump":
                Store.rows(args[0]).forEach(row -> printed.add(Store.print(row)));
                break;
            default:
                throw new IllegalArgumentException("unknown step " + words[0]);
        }
        if (current != null && Host.view(current.getPageId()) == null) {
            BaseView parent = Host.view(current.getFormShowParameter().getParentPageId());
            List<BaseView> open = Host.views();
            current = parent != null ? parent : open.isEmpty() ? null : open.get(open.size() - 1);
        }
        List<String> out = new ArrayList<>(Host.log().subList(mark, Host.log().size()));
        out.addAll(printed);
        return out;
    }

    /** open FORMID [pk=ID] [status=...] [NAME=VALUE ...]: a form opened over the current one is its child. */
    private void open(String[] args) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(args[0]);
        for (String arg : Arrays.copyOfRange(args, 1, args.length)) {
            String[] pair = arg.split("=", 2);
            if ("pk".equals(pair[0])) {
                parameter.setPkId(pair[1].matches("-?\\d+") ? Long.valueOf(pair[1]) : pair[1]);
                parameter.setStatus(OperationStatus.EDIT);
            } else if ("status".equals(pair[0])) {
                parameter.setStatus(OperationStatus.valueOf(pair[1]));
            } else {
                parameter.setCustomParam(pair[0], pair.length > 1 ? pair[1] : null);
            }
        }
        if (current != null) {
            parameter.setParentPageId(current.getPageId());
            parameter.setCloseCallBack(new CloseCallBack(null, args[0]));
        }
        current = Host.open(parameter);
    }
}
