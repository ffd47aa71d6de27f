package com.talrobex.framework.utils;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Logging through planted trees. Before {@link Logger#init()} and while no tree is planted, a
 * message goes to logcat only if the logger is enabled; after init it goes to every planted
 * tree, unless a planted level filter drops it.
 */
public class AdLogUtils {

    public static void log(Object... args) {
        Logger.log(args);
    }

    public static void debug(Object... args) {
        Logger.debug(args);
    }

    public static void logArgs(Object... args) {
        Logger.log(args);
    }

    public abstract static class Tree {
        protected abstract void log(Logger.LogLevel level, String tag, String message);
    }

    public static class Logger {

        public enum LogLevel {
            VERBOSE(Log.VERBOSE), DEBUG(Log.DEBUG), INFO(Log.INFO), WARN(Log.WARN), ERROR(Log.ERROR);

            public final int priority;

            LogLevel(int priority) {
                this.priority = priority;
            }
        }

        private static final List<Tree> trees = new ArrayList<>();
        private static volatile boolean enabled = true;
        private static volatile boolean initialized;
        private static volatile boolean logThread;
        private static volatile boolean logStack;
        private static volatile String tag = "AdLog";

        public static void setEnabled(boolean value) {
            enabled = value;
        }

        public static void setTag(String value) {
            tag = value;
        }

        public static void setLogThreadEnabled(boolean value) {
            logThread = value;
        }

        public static void setLogStackEnabled(boolean value) {
            logStack = value;
        }

        public static void plant(Tree tree) {
            synchronized (trees) {
                trees.add(tree);
            }
        }

        public static void init() {
            initialized = true;
        }

        public static void log(Object... args) {
            dispatch(LogLevel.DEBUG, args);
        }

        public static void debug(Object... args) {
            dispatch(LogLevel.DEBUG, args);
        }

        public static void logArgs(Object... args) {
            dispatch(LogLevel.DEBUG, args);
        }

        public static void logValues(Object... args) {
            dispatch(LogLevel.DEBUG, args);
        }

        public static void info(Object... args) {
            dispatch(LogLevel.INFO, args);
        }

        public static void i(Object... args) {
            dispatch(LogLevel.INFO, args);
        }

        public static void w(Object... args) {
            dispatch(LogLevel.WARN, args);
        }

        public static void logError(Object... args) {
            dispatch(LogLevel.ERROR, args);
        }

        public static void dispatch(LogLevel level, Object[] args) {
            String messageTag = tag;
            int start = 0;
            if (args != null && args.length > 1 && args[0] instanceof String) {
                messageTag = (String) args[0];
                start = 1;
            }
            String message = com.talrobex.framework.utils.log.Logger.join(args, start);
            if (logThread) message = "[" + Thread.currentThread().getName() + "] " + message;
            if (logStack) {
                StackTraceElement[] stack = new Throwable().getStackTrace();
                if (stack.length > 2) message = message + " (" + stack[2] + ")";
            }
            List<Tree> planted;
            synchronized (trees) {
                planted = new ArrayList<>(trees);
            }
            if (!initialized || planted.isEmpty()) {
                if (enabled) Log.println(level.priority, messageTag, message);
                return;
            }
            for (Tree tree : planted) {
                if (tree instanceof LevelTreeFactories.LevelFilterTree
                        && level.ordinal() < ((LevelTreeFactories.LevelFilterTree) tree).minLevel.ordinal()) {
                    return;
                }
            }
            for (Tree tree : planted) {
                tree.log(level, messageTag, message);
            }
        }
    }

    public static class TreeFactories {
        public static class LogcatTree extends Tree {
            @Override
            protected void log(Logger.LogLevel level, String tag, String message) {
                Log.println(level.priority, tag, message);
            }
        }
    }

    public static class LevelTreeFactories {
        /** Drops every message below its level; writes nothing itself. */
        public static class LevelFilterTree extends Tree {
            final Logger.LogLevel minLevel;

            public LevelFilterTree(Logger.LogLevel minLevel) {
                this.minLevel = minLevel;
            }

            @Override
            protected void log(Logger.LogLevel level, String tag, String message) {
            }
        }
    }

    public static class FileTreeFactories {
        /** Writes each message into the Logan log (files/logan), which a feedback sends along. */
        public static class FileTree extends Tree {
            @Override
            protected void log(Logger.LogLevel level, String tag, String message) {
                com.dianping.logan.Logan.w(level + "/" + tag + ": " + message, level.priority);
            }
        }
    }
}
