package com.quatadex.android.util;

/**
 * Names of the message protocol (MC: message client side) and of the server's status codes (SC).
 */
public final class Protocol {

    public static final class MC {

        /**
         * Declared from the most to the least severe: ConditionFilters.isLevelAtLeast compares
         * ordinals.
         */
        public enum LogLevel {
            FATAL("FATAL"), ERROR("ERROR"), WARNING("WARNING"), INFO("INFO"), VERBOSE("VERBOSE");

            public final String level;

            LogLevel(String level) {
                this.level = level;
            }

            /**
             * Case-insensitive; null or unknown text gives VERBOSE.
             */
            public static LogLevel fromString(String level) {
                if (level != null) {
                    for (LogLevel logLevel : values()) {
                        if (logLevel.level.equalsIgnoreCase(level)) {
                            return logLevel;
                        }
                    }
                }
                return VERBOSE;
            }
        }

        public enum MessageGroup {
            CONDITION("CONDITION"), ISSUE("ISSUE"), LOG("LOG");

            public final String group;

            MessageGroup(String group) {
                this.group = group;
            }
        }

        public enum MessageType {
            CRASH, DEBUG, FEEDBACK, PROBLEM
        }
    }

    public static final class SC {

        public enum StatusType {
            OK,
            BAD_REQUEST,
            BAD_CREDENTIALS,
            BAD_APPLICATION,
            BAD_MODE,
            BAD_LIBRARY,
            BAD_ENVIRONMENT,
            APPLICATION_INACTIVE,
            TOO_MANY_DEVICES,
            BAD_CONDITION,
            BAD_TIMESTAMP,
            INTERNAL_ERROR,
            UNKNOWN;

            /**
             * Case-insensitive match on the constant name; null or unmatched text gives UNKNOWN.
             */
            public static StatusType fromString(String status) {
                if (status != null) {
                    for (StatusType statusType : values()) {
                        if (statusType.name().equalsIgnoreCase(status)) {
                            return statusType;
                        }
                    }
                }
                return UNKNOWN;
            }
        }
    }
}
