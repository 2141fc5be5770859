package app.plotline.view;

import java.util.List;

import app.engagement.UserFilter;

/**
 * Combines evaluated audience filters from left to right: each "Evaluated" filter holds "true" or
 * "false", and an "OPERATOR" filter between two of them says AND or OR. Two evaluated filters with
 * no operator between them are joined with AND; no filters at all pass.
 */
public class ResultAggregator {
    public static Boolean evaluate(List<UserFilter> filters) {
        Boolean result = null;
        String operator = "AND";
        for (UserFilter filter : filters) {
            if ("OPERATOR".equals(filter.type)) {
                operator = filter.operator;
                continue;
            }
            boolean value = "true".equals(filter.value);
            if (result == null) {
                result = value;
            } else if ("OR".equalsIgnoreCase(operator)) {
                result = result || value;
            } else {
                result = result && value;
            }
            operator = "AND";
        }
        return result == null || result;
    }
}
