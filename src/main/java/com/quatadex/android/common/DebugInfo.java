/*
 * Captures an error's location (file, line, qualified method name) and its full stack trace text,
 * then exposes them as a JSONObject or a Tree with the same four keys. Instances come from
 * fromThrowable, which reads the top stack frame, or fromString, which has only the trace text and
 * marker values for the rest.
 */
package com.quatadex.android.common;

import com.quatadex.android.protocol.JsonUtils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.json.JSONObject;

public class DebugInfo {
    String stacktrace = "";
    String file = "";
    int line = 0;
    String function = "";

    DebugInfo() { }

    DebugInfo(String file, int line, String function, String stacktrace) {
        this.file = file;
        this.line = line;
        this.function = function;
        this.stacktrace = stacktrace;
    }

    public static DebugInfo fromString(String stacktrace) {
        // Line -1 and the "_not_set" markers show that no stack frame was available.
        return new DebugInfo("file_not_set", -1, "function_not_set", stacktrace);
    }

    public static DebugInfo fromThrowable(Throwable throwable) {
        DebugInfo debugInfo;

        if (throwable == null) {
            debugInfo = new DebugInfo();
        } else {
            // printStackTrace writes the full trace, causes included, into this in-memory buffer,
            // which baos.toString later decodes with the platform default charset.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            PrintStream ps = new PrintStream(baos);

            throwable.printStackTrace(ps);

            // Element 0 is the most recent call, where the throwable was created; the throwable
            // must have a non-empty stack trace.
            StackTraceElement mostRecentCallElement = throwable.getStackTrace()[0];
            String file = mostRecentCallElement.getFileName();
            int line = mostRecentCallElement.getLineNumber();
            String function = mostRecentCallElement.getClassName() + "." + mostRecentCallElement.getMethodName();

            // Tabs become two spaces, so a trace line "\tat a.B.c" is stored as "  at a.B.c".
            debugInfo = new DebugInfo(file, line, function,
                    baos.toString().replace("\t", "  "));
        }

        return debugInfo;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        JsonUtils.safePut(json, "stacktrace", this.stacktrace);
        JsonUtils.safePut(json, "file", this.file);
        JsonUtils.safePut(json, "line", this.line);
        JsonUtils.safePut(json, "function", this.function);

        return json;
    }

    public Tree toTree() {
        Tree debugInfoTree = new Tree();

        debugInfoTree.setValue("stacktrace", this.stacktrace);
        debugInfoTree.setValue("file", this.file);
        debugInfoTree.setValue("line", this.line);
        debugInfoTree.setValue("function", this.function);

        return debugInfoTree;
    }
}
