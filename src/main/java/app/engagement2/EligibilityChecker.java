/*
 * Splits a list of campaign configurations into those whose user filters pass and those that fail,
 * checking the filters against event and attribute rows stored in the local database. As an
 * AsyncTask, execute() runs doInBackground on a worker thread, which calls evaluateConditions once
 * per campaign. That method loads the rows it needs and reduces each filter to a "true"/"false"
 * entry, using computeEventTime and countInRange for event counts and compareValues for ordered
 * comparisons, then hands the ordered entries to ResultAggregator.evaluate. onPostExecute then
 * runs on the main thread and passes both lists to the callback.
 */
package app.engagement2;

import android.os.AsyncTask;
import android.util.Pair;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import so.plotline.insights.Database.UserDatabase;

import app.engagement.CampaignConfig2;
import app.engagement.UserFilter;
import app.trigger2.PlotlineSdk;
import app.plotline.view.DebugLog;
import app.plotline.view.ResultAggregator;
import com.google.gson.Gson;

/**
 * The result pair holds eligible campaigns first and ineligible ones second, each list in input
 * order.
 */
public class EligibilityChecker extends AsyncTask<Void, Void, Pair<List<CampaignConfig2>, List<CampaignConfig2>>> {
    /**
     * Receives both lists on the main thread in onPostExecute; it is called without a null check,
     * so it must be set before the task runs.
     */
    public TriggerCallback callback;
    /**
     * Iterated once in doInBackground; each entry's userFilters decides which side of the result
     * it lands on.
     */
    public List<CampaignConfig2> campaigns;
    /**
     * One shared Gson instance, used by countInRange to parse each event's timestamps JSON.
     */
    public static final Gson jsonCodec = new Gson();
    /**
     * Captures the generic List<Long> type at runtime so Gson produces Long elements; a raw
     * List.class would lose the element type to erasure.
     */
    public static final Type longListType = new TypeToken<List<Long>>() {
    }.getType();

    public EligibilityChecker(List<CampaignConfig2> campaigns, TriggerCallback cb) {
        this.campaigns = campaigns;
        this.callback = cb;
    }

    // Compares numerically when both values are numbers, otherwise lexicographically.
    public static int compareValues(String s1, String s2) {
        // Both strings must match the decimal pattern: optional sign, digits with an optional
        // fractional part, or a leading point such as ".5". Exponent forms like "1e3" fail it and
        // fall through to string order. Example: "10" vs "9" compares as 10 > 9 and returns a
        // positive value, where string order would put "10" first. Callers rule out nulls
        // beforehand, since matches throws on null.
        if (s1.matches("[+-]?(?:\\d+\\.?\\d*|\\d*\\.\\d+)") && s2.matches("[+-]?(?:\\d+\\.?\\d*|\\d*\\.\\d+)")) {
            try {
                Double d1 = Double.parseDouble(s1);
                Double d2 = Double.parseDouble(s2);
                return Double.compare(d1, d2);
            } catch (Exception e) {
                // A parse failure is logged and the string comparison below is used instead.
                DebugLog.logException(e);
            }
        }
        // Lexicographic order, e.g. "abc" before "abd"; also used when only one side is numeric.
        return s1.compareTo(s2);
    }

    // Counts the stored timestamps of the event that fall within [from, to].
    public static long countInRange(EventRecord eventRecord, Long from, Long to) {
        long count = 0;
        // A missing record counts as zero occurrences, which is how COUNT filters treat events
        // never stored.
        if (eventRecord == null)
            return 0;
        // A null column is replaced on the record itself with an empty JSON array, so the parse
        // yields an empty list and the count is 0.
        if (eventRecord.timestamps == null)
            eventRecord.timestamps = "[]";
        List<Long> timestamps = jsonCodec.fromJson(eventRecord.timestamps, longListType);
        // Both bounds are inclusive. Example: timestamps [100, 200, 300] with from 150 and to 300
        // give 2.
        for (long l : timestamps)
            if (l >= from && l <= to)
                count++;
        return count;
    }

    // Evaluates each filter against the stored events and attributes and combines the results.
    public static Boolean evaluateConditions(List<UserFilter> userFilters) {
        // A null filter list makes the campaign ineligible, while an empty one places no
        // conditions and passes.
        if (userFilters == null)
            return false;
        if (userFilters.size() == 0)
            return true;
        // Without a database nothing can be checked, so the campaign fails.
        UserDatabase db = PlotlineSdk.getInstance().getDatabase();
        if (db == null)
            return false;
        // First pass: collect every attribute and event name the filters refer to, so each table
        // is queried once. A filter with no type, or an ATTRIBUTE or EVENT filter with no key,
        // fails the whole list at once; other types pass through this pass untouched.
        List<String> eventNames = new ArrayList();
        List<String> attrNames = new ArrayList();
        int n = userFilters.size();
        for (int i = 0; i < n; i++) {
            UserFilter filter = userFilters.get(i);
            if (filter.type == null)
                return false;
            switch (filter.type) {
                case "ATTRIBUTE":
                    if (filter.key == null)
                        return false;
                    attrNames.add(filter.key);
                    break;
                case "EVENT":
                    if (filter.key == null)
                        return false;
                    eventNames.add(filter.key);
                    // The reference event is loaded too, because computeEventTime looks it up in
                    // the same map.
                    if (filter.refevent != null)
                        eventNames.add(filter.refevent);
                    break;
            }
        }
        List<EventRecord> allEvents = new ArrayList();
        List<Attribute> allAttrs = new ArrayList();
        // If either query throws, the failure is logged and the lists keep what they had (both
        // empty, or events only), so filters then see missing rows rather than an error.
        try {
            allEvents = db.eventDao().findEventsByNames(eventNames);
            allAttrs = db.attributeDao().getAttributes(attrNames);
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        // Rows are indexed by name for lookup per filter; a name with no stored row has no entry,
        // and get returns null for it.
        Map<String, EventRecord> eventMap = new HashMap();
        Map<String, Attribute> attrMap = new HashMap();
        for (EventRecord e : allEvents) {
            eventMap.put(e.eventName, e);
        }
        for (Attribute a : allAttrs) {
            attrMap.put(a.attributeName, a);
        }
        // Second pass: reduce each filter to an entry whose value is "true" or "false", keeping
        // input order so operator entries stay between the operands they join. Types other than
        // TIMESTAMP, EVENT, ATTRIBUTE and OPERATOR add nothing. Any exception here, such as a
        // non-numeric value reaching Long.parseLong, is logged and fails the whole list.
        try {
            List<UserFilter> res = new ArrayList();
            for (UserFilter filter : userFilters) {
                // Fresh result entry tagged "Evaluated"; only its value is filled in below.
                UserFilter resFilter = new UserFilter("Evaluated", null, null, null, null, null);
                // Read per filter, so filters in one list may compare against slightly different
                // clock values.
                long currentTime = System.currentTimeMillis();
                switch (filter.type) {
                    // Compares the current time in milliseconds with value read as a millisecond
                    // count. A null value yields "false"; a null relation throws and ends in the
                    // catch below, and an unrecognized relation leaves the value untouched by this
                    // switch.
                    case "TIMESTAMP":
                        switch (filter.relation) {
                            case "EQUALS":
                                resFilter.value = String.valueOf(filter.value != null && currentTime == Long.parseLong(filter.value));
                                break;
                            case "GREATER_THAN":
                                resFilter.value = String.valueOf(filter.value != null && currentTime > Long.parseLong(filter.value));
                                break;
                            case "GREATER_THAN_OR_EQUALS":
                                resFilter.value = String.valueOf(filter.value != null && currentTime >= Long.parseLong(filter.value));
                                break;
                            case "LESS_THAN":
                                resFilter.value = String.valueOf(filter.value != null && currentTime < Long.parseLong(filter.value));
                                break;
                            case "LESS_THAN_OR_EQUALS":
                                resFilter.value = String.valueOf(filter.value != null && currentTime <= Long.parseLong(filter.value));
                                break;
                        }
                        res.add(resFilter);
                        break;
                    case "EVENT":
                        // eventRecord is null when the event was never stored; FIRST_USED and
                        // LAST_USED then leave lastEventUsed null and every relation below gives
                        // "false".
                        EventRecord eventRecord = eventMap.get(filter.key);
                        Long lastEventUsed = null;
                        // Unlike TIMESTAMP, a missing or unknown aggregate or relation rejects the
                        // whole list rather than just this filter.
                        if (filter.aggregate == null)
                            return false;
                        switch (filter.aggregate) {
                            case "FIRST_USED":
                                // Elapsed milliseconds since the first occurrence; a null
                                // firstUsed would throw on unboxing and the catch makes the list
                                // fail.
                                if (eventRecord != null) {
                                    lastEventUsed = currentTime - eventRecord.firstUsed;
                                }
                                break;
                            case "LAST_USED":
                                // Example: now 10000 and lastUsed 4000 give 6000, so LESS_THAN
                                // with value "7000" evaluates to "true".
                                if (eventRecord != null) {
                                    lastEventUsed = currentTime - eventRecord.lastUsed;
                                }
                                break;
                            case "COUNT":
                                // For COUNT the compared number is an occurrence count, not a
                                // time; null means the window could not be formed.
                                lastEventUsed = computeEventTime(filter, eventMap);
                                break;
                            default:
                                return false;
                        }
                        if (filter.relation == null)
                            return false;
                        switch (filter.relation) {
                            case "EQUALS":
                                // Both sides unbox to long, so EQUALS is a numeric comparison, not
                                // an object identity check.
                                resFilter.value = String.valueOf(lastEventUsed != null && filter.value != null && lastEventUsed == Long.parseLong(filter.value));
                                break;
                            case "GREATER_THAN":
                                resFilter.value = String.valueOf(lastEventUsed != null && filter.value != null && lastEventUsed > Long.parseLong(filter.value));
                                break;
                            case "GREATER_THAN_OR_EQUALS":
                                resFilter.value = String.valueOf(lastEventUsed != null && filter.value != null && lastEventUsed >= Long.parseLong(filter.value));
                                break;
                            case "LESS_THAN":
                                resFilter.value = String.valueOf(lastEventUsed != null && filter.value != null && lastEventUsed < Long.parseLong(filter.value));
                                break;
                            case "LESS_THAN_OR_EQUALS":
                                resFilter.value = String.valueOf(lastEventUsed != null && filter.value != null && lastEventUsed <= Long.parseLong(filter.value));
                                break;
                            default:
                                return false;
                        }
                        res.add(resFilter);
                        break;
                    case "ATTRIBUTE":
                        // attribute is null when no row is stored under this key.
                        Attribute attribute = attrMap.get(filter.key);
                        if (filter.relation == null)
                            return false;
                        switch (filter.relation) {
                            case "EQUALS":
                                // EQUALS and NOT_EQUALS both require a stored value, so a missing
                                // attribute gives "false" for either.
                                resFilter.value = String.valueOf(attribute != null && attribute.attributeValue != null && attribute.attributeValue.equals(filter.value));
                                break;
                            case "NOT_EQUALS":
                                resFilter.value = String.valueOf(attribute != null && attribute.attributeValue != null && !attribute.attributeValue.equals(filter.value));
                                break;
                            case "CONTAINS":
                                // Case-sensitive substring test; a null filter value gives
                                // "false".
                                resFilter.value = String.valueOf(attribute != null && attribute.attributeValue != null && filter.value != null && attribute.attributeValue.contains(filter.value));
                                break;
                            case "DOES_NOT_CONTAIN":
                                resFilter.value = String.valueOf(attribute != null && attribute.attributeValue != null && filter.value != null && !attribute.attributeValue.contains(filter.value));
                                break;
                            case "GREATER_THAN":
                                // Ordered relations go through compareValues, so "10" > "9" holds
                                // numerically while "b" > "a" uses string order.
                                resFilter.value = String.valueOf(attribute != null && attribute.attributeValue != null && filter.value != null && compareValues(attribute.attributeValue, filter.value) > 0);
                                break;
                            case "GREATER_THAN_OR_EQUALS":
                                resFilter.value = String.valueOf(attribute != null && attribute.attributeValue != null && filter.value != null && compareValues(attribute.attributeValue, filter.value) >= 0);
                                break;
                            case "LESS_THAN":
                                resFilter.value = String.valueOf(attribute != null && attribute.attributeValue != null && filter.value != null && compareValues(attribute.attributeValue, filter.value) < 0);
                                break;
                            case "LESS_THAN_OR_EQUALS":
                                resFilter.value = String.valueOf(attribute != null && attribute.attributeValue != null && filter.value != null && compareValues(attribute.attributeValue, filter.value) <= 0);
                                break;
                            case "IS_ONE_OF":
                                // The missing-data default is "false" here but "true" for
                                // IS_NOT_ONE_OF.
                                if (filter.value == null || attribute == null || attribute.attributeValue == null) {
                                    resFilter.value = String.valueOf(false);
                                    break;
                                }
                                // The value is a comma-separated list matched exactly with no
                                // trimming: "red,blue" matches "blue", but "red, blue" yields "
                                // blue" and does not.
                                List<String> vals = Arrays.asList(filter.value.split(","));
                                resFilter.value = String.valueOf(attribute.attributeValue != null && filter.value != null && vals.contains(attribute.attributeValue));
                                break;
                            case "IS_NOT_ONE_OF":
                                // A missing attribute or missing list counts as not being one of
                                // the values.
                                if (filter.value == null || attribute == null || attribute.attributeValue == null) {
                                    resFilter.value = String.valueOf(true);
                                    break;
                                }
                                List<String> vals2 = Arrays.asList(filter.value.split(","));
                                resFilter.value = String.valueOf(attribute.attributeValue != null && filter.value != null && !vals2.contains(attribute.attributeValue));
                                break;
                            case "REGEX_MATCH":
                                if (filter.value == null || attribute == null || attribute.attributeValue == null) {
                                    resFilter.value = String.valueOf(false);
                                    break;
                                }
                                try {
                                    // matches() requires the whole attribute value to fit the
                                    // pattern, not just a part of it; an invalid pattern makes
                                    // only this filter "false".
                                    Pattern pattern = Pattern.compile(filter.value);
                                    resFilter.value = String.valueOf(pattern.matcher(attribute.attributeValue).matches());
                                } catch (Exception e) {
                                    resFilter.value = String.valueOf(false);
                                    break;
                                }
                                break;
                            case "EXISTS":
                                // Only the row's presence matters; a row with a null value still
                                // counts as existing.
                                resFilter.value = String.valueOf(attribute != null);
                                break;
                            case "DOES_NOT_EXIST":
                                resFilter.value = String.valueOf(attribute == null);
                                break;
                            default:
                                return false;
                        }
                        res.add(resFilter);
                        break;

                    case "OPERATOR":
                        // Operators are passed through as the original filter so
                        // ResultAggregator.evaluate sees them in sequence with the evaluated
                        // entries.
                        if (filter.operator == null)
                            return false;
                        res.add(filter);
                        break;
                }
            }
            return ResultAggregator.evaluate(res);
        } catch (Exception e) {
            DebugLog.logException(e);
            return false;
        }
    }

    // Returns the event count, optionally limited to a time range and/or relative to a reference event.
    public static Long computeEventTime(UserFilter filter, Map<String, EventRecord> eventMap) {
        // Returns the count that COUNT filters compare; null tells the caller the window cannot be
        // formed, which makes every relation false.
        EventRecord eventRecord = eventMap.get(filter.key);
        long currentTime = System.currentTimeMillis();
        Long lowerBound = currentTime;
        Long upperBound = currentTime;
        // With neither a reference event nor a time range, the stored count column is used, or 0
        // for an event never stored.
        if (filter.refevent == null && filter.timerange == null) {
            if (eventRecord == null)
                return Long.valueOf(0L);

            return Long.valueOf(eventRecord.count);
        }
        if (filter.refevent == null) {
            // Trailing window: with now 1,000,000 and timerange 60,000 the count covers timestamps
            // from 940,000 to 1,000,000.
            lowerBound = lowerBound - filter.timerange;
            upperBound = currentTime;
        } else if (filter.timerange == null) {
            // Counts occurrences since the reference event last happened; a reference never stored
            // gives null.
            EventRecord referenceEventRecord = eventMap.get(filter.refevent);
            if (referenceEventRecord == null)
                return null;
            lowerBound = referenceEventRecord.lastUsed;
            upperBound = currentTime;
        } else if (filter.timerange != null) {
            // Both set: a fixed window starting at the reference event's last use. Example:
            // lastUsed 500,000 and timerange 100,000 give [500,000, 600,000]; if now is 550,000
            // the window has not closed yet, so null is returned instead of a partial count.
            EventRecord referenceEventRecord = eventMap.get(filter.refevent);
            if (referenceEventRecord == null)
                return null;
            lowerBound = referenceEventRecord.lastUsed;
            upperBound = lowerBound + filter.timerange;
            if (upperBound > System.currentTimeMillis())
                return null;
        }
        // These branches count from the timestamps list rather than the count column; a missing
        // event gives 0.
        return countInRange(eventRecord, lowerBound, upperBound);
    }

    /**
     * Runs on a worker thread; each campaign triggers its own database reads through
     * evaluateConditions, and both lists keep input order.
     */
    @Override
    public Pair<List<CampaignConfig2>, List<CampaignConfig2>> doInBackground(Void... voids) {
        List<CampaignConfig2> eligibleCampaigns = new ArrayList();
        List<CampaignConfig2> inEligibleCampaigns = new ArrayList();
        for (CampaignConfig2 config : this.campaigns) {
            if (evaluateConditions(config.userFilters)) {
                eligibleCampaigns.add(config);
            } else {
                inEligibleCampaigns.add(config);
            }
        }
        return new Pair(eligibleCampaigns, inEligibleCampaigns);
    }

    /**
     * Runs on the main thread after doInBackground; the pair is unpacked as eligible then
     * ineligible, both sizes are logged, and the lists go to the callback.
     */
    @Override
    public void onPostExecute(Pair<List<CampaignConfig2>, List<CampaignConfig2>> res) {
        super.onPostExecute(res);
        List<CampaignConfig2> eligibleCampaigns = (List<CampaignConfig2>) res.first;
        List<CampaignConfig2> inEligibleCampaigns = (List<CampaignConfig2>) res.second;
        DebugLog.logMessage("Eligibility check complete with " + eligibleCampaigns.size() + ", " + inEligibleCampaigns.size() + " campaigns");
        this.callback.onEligibilityChecked(eligibleCampaigns, inEligibleCampaigns);
    }
}
