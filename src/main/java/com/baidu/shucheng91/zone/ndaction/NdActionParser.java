package com.baidu.shucheng91.zone.ndaction;

/**
 * Reads ndaction links for code that needs only their parameters.
 */
public class NdActionParser {

    /** A parsed link: its name and parameters. */
    public static class ParsedAction {

        private final NdAction action;

        private ParsedAction(NdAction action) {
            this.action = action;
        }

        /** Null when the text is no ndaction link. */
        public static ParsedAction parse(String link) {
            NdAction action = NdAction.parse(link);
            return action != null ? new ParsedAction(action) : null;
        }

        public String getParameter(String key) {
            return action.getParam(key);
        }

        @Override
        public String toString() {
            return action.toString();
        }
    }
}
