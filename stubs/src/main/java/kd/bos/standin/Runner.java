// The runner: plays the browser's part, reading a script of steps and printing what each step added to the logs.
package kd.bos.standin;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.container.Tab;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Search;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.base.BaseView;
import kd.bos.mvc.list.ListView;

/**
 * Plays the browser: main feeds each non-blank, non-# script line to exec, which splits it into a
 * step word and arguments, acts on the current view, and returns the log lines the step added
 * followed by its own printed lines. Steps such as open, child, parent and page move current;
 * after any step, a closed current gives way to its parent or the newest open view.
 */
public class Runner {

    private static final ObjectMapper JSON = new ObjectMapper().enable(DeserializationFeature.USE_LONG_FOR_INTS);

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
        // The log's size before the step, so that only the lines this step adds are returned.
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
            case "account":
                RequestContext.get().setAccountId(args[0]);
                break;
            case "open":
                open(args);
                break;
            case "child":
                FormShowParameter shown = Host.lastShown(args.length > 0 ? args[0] : null);
                if (shown == null) {
                    throw new IllegalStateException("no form was shown");
                }
                BaseView opened = Host.view(shown.getPageId());
                current = opened != null ? opened : Host.open(shown);
                break;
            case "parent":
                current = Host.view(current.getFormShowParameter().getParentPageId());
                break;
            case "page":
                current = Host.views().stream().filter(view -> view.getFormShowParameter().getFormId().equals(args[0]))
                    .reduce((first, last) -> last).orElseThrow(() -> new IllegalStateException("no open form " + args[0]));
                break;
            case "set":
                String[] pair = rest.split("\\s+", 2);
                current.getModel().setValue(pair[0], pair.length > 1 ? pair[1] : null);
                break;
            case "click":
                current.click(args[0]);
                break;
            case "item":
                current.itemClick(args[0]);
                break;
            case "op":
                current.invokeOperation(args[0]);
                break;
            case "select":
                list().select(Arrays.stream(args).map(Runner::value).toArray());
                break;
            case "link":
                if (current instanceof ListView) {
                    list().hyperLink(args[0], value(args[1]));
                } else {
                    current.hyperLink(args[0], Integer.parseInt(args[1]));
                }
                break;
            case "dblclick":
                list().doubleClick(value(args[0]));
                break;
            case "node":
                list().node(args[0]);
                break;
            case "rows":
                printed.addAll(list().rowLines());
                break;
            case "filter":
                Map<String, List<Object>> values = new LinkedHashMap<>();
                // Name and value pairs: filter status A,B org 7 maps status to [A, B] and org to
                // [7L]; a trailing name without a value is skipped.
                for (int i = 0; i + 1 < args.length; i += 2) {
                    values.put(args[i], Arrays.stream(args[i + 1].split(",")).map(Runner::value).toList());
                }
                list().filter(values);
                break;
            case "f7":
                f7(args, printed);
                break;
            case "answer":
                BaseView boxView = Host.boxShownOn();
                if (boxView == null) {
                    throw new IllegalStateException("no message box was shown");
                }
                // OK answers Yes; any other word must name a MessageBoxResult constant, or valueOf
                // throws.
                boxView.answer("OK".equals(args[0]) ? MessageBoxResult.Yes : MessageBoxResult.valueOf(args[0]));
                break;
            case "custom":
                String[] custom = rest.split("\\s+", 3);
                current.customEvent(custom[0], custom[1], custom.length > 2 ? custom[2] : null);
                break;
            case "tab":
                ((Tab) current.getControl(args[0])).select(args[1]);
                break;
            case "search":
                String[] search = rest.split("\\s+", 2);
                ((Search) current.getControl(search[0])).enter(search.length > 1 ? search[1] : "");
                break;
            case "upload":
                boolean remove = args.length > 1 && "remove".equals(args[1]);
                ((AttachmentPanel) current.getControl(args[0])).upload(remove, Arrays.copyOfRange(args, remove ? 2 : 1, args.length));
                break;
            case "row":
                int[] rows = Arrays.stream(args).skip(1).mapToInt(Integer::parseInt).toArray();
                ((EntryGrid) current.getControl(args[0])).select(rows, rows[0]);
                break;
            case "addrow":
                int added = current.getModel().batchCreateNewEntryRow(args[0], 1)[0];
                current.getModel().setEntryCurrentRowIndex(args[0], added);
                break;
            case "delrow":
                current.getModel().deleteEntryRow(args[0], Integer.parseInt(args[1]));
                break;
            case "close":
                if (!rest.isEmpty()) {
                    current.returnDataToParent(value(rest));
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

    private ListView list() {
        if (!(current instanceof ListView)) {
            throw new IllegalStateException("the current form is not a list");
        }
        return (ListView) current;
    }

    /** f7 FIELD [ROW]: a field's selector, or on a list a filter panel column's; prints the filters it gets. */
    private void f7(String[] args, List<String> printed) {
        if (current instanceof ListView) {
            printed.add("filters: " + list().filterF7(args[0]));
            return;
        }
        ListShowParameter selector = current.f7(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 0);
        printed.add(selector == null ? "f7 " + args[0] + " cancelled" : "filters: " + selector.getListFilterParameter().allFilters());
    }

    /** A value as typed: whole numbers are Longs, [..] and {..} JSON (whole numbers Long), "..." the text inside. */
    static Object value(String text) {
        // For example, 7 gives 7L, [1,2] a list of Longs, "x" gives x, and abc stays abc.
        if (text.matches("-?\\d+")) {
            return Long.valueOf(text);
        }
        if (text.startsWith("[") || text.startsWith("{")) {
            try {
                return JSON.readValue(text, Object.class);
            } catch (IOException e) {
                throw new IllegalArgumentException("not JSON: " + text, e);
            }
        }
        return text.length() > 1 && text.startsWith("\"") && text.endsWith("\"") ? text.substring(1, text.length() - 1) : text;
    }

    /**
     * open FORMID [pk=ID] [status=...] [appId=ID] [billFormId=ID] [NAME=VALUE ...]: a list form gets a list show
     * parameter, a bill or base data form a bill or base show parameter;
     * a form opened over the current one is its child.
     */
    private void open(String[] args) {
        FormMeta meta = FormMeta.find(args[0]);
        FormShowParameter parameter = meta != null && meta.isList() ? new ListShowParameter()
            : meta != null && "bill".equals(meta.type) ? new BillShowParameter()
            : meta != null && "base".equals(meta.type) ? new BaseShowParameter() : new FormShowParameter();
        parameter.setFormId(args[0]);
        for (String arg : Arrays.copyOfRange(args, 1, args.length)) {
            String[] pair = arg.split("=", 2);
            if ("pk".equals(pair[0])) {
                parameter.setPkId(value(pair[1]));
                parameter.setStatus(OperationStatus.EDIT);
            } else if ("status".equals(pair[0]) && !pair[1].startsWith("\"")) {
                parameter.setStatus(OperationStatus.valueOf(pair[1]));
            } else if ("appId".equals(pair[0])) {
                parameter.setAppId(pair[1]);
            } else if ("billFormId".equals(pair[0]) && parameter instanceof ListShowParameter) {
                ((ListShowParameter) parameter).setBillFormId(pair[1]);
            } else {
                parameter.setCustomParam(pair[0], pair.length > 1 ? value(pair[1]) : null);
            }
        }
        // Only a form opened over another is linked to it and given a close callback keyed by the
        // new form id.
        if (current != null) {
            current.adopt(parameter);
            parameter.setCloseCallBack(new CloseCallBack(null, args[0]));
        }
        current = Host.open(parameter);
    }
}
