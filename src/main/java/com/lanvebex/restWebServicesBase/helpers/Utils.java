package com.lanvebex.restWebServicesBase.helpers;

import java.util.StringJoiner;

public class Utils {

    public static String getInstPIDFromOccPath(String occPath) {
        // In the Occurrence Path, the current InstPID is after the last comma
        var s = "";

        if (occPath != null && !occPath.isEmpty()) {
            final var tokens = occPath.split(",");
            // For example, "a,b,c" gives "c". split drops trailing empty strings, so "a,b," gives
            // "b".
            s = tokens[tokens.length - 1];
        }

        return s;
    }

    public static String generateKeyFromStringArgs(String... inputArgs) {
        String key;
        // A single argument is returned as is, with null becoming "". Several are joined with ";"
        // and nulls skipped, e.g. ("a", null, "b") gives "a;b".
        if (inputArgs.length == 1) {
            key = inputArgs[0] != null ? inputArgs[0] : "";
        } else {
            var strJoiner = new StringJoiner(";");

            for (var s : inputArgs) {
                // Need this "if" since strJoiner throws NullPointerException when arg is null
                if (s != null) {
                    strJoiner.add(s);
                }
            }

            key = strJoiner.toString();
        }

        return key;
    }

    /**
     * Returns method entering text for trace log messages
     *
     * @param className  - Name of the class that the tracing occurs in.
     * @param methodName - Name of the class method that the tracing occurs in.
     * @return - entering log text
     */
    public static String getEnteringLog(String className, String methodName) {
        return "Entering " + className + "." + methodName + " ...";
    }

    /**
     * Returns method leaving text for trace log messages
     *
     * @param className  - Name of the class that the tracing occurs in.
     * @param methodName - Name of the class method that the tracing occurs in.
     * @return - leaving log text
     */
    public static String getLeavingLog(String className, String methodName) {
        return "Leaving " + className + "." + methodName + " ...";
    }

}
