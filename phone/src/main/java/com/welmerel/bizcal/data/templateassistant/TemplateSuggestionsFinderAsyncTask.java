/*
 * Builds template suggestions in the background by counting how often property values recur across
 * calendar items and turning frequent combinations into Template objects. doInBackground splits
 * the items into events and tasks and loads the saved templates. It then runs three passes per
 * list (titles, other properties, collections) through addPropertiesAndCreateTemplates. Each pass
 * counts values through PropertyFunctions strategies and sorts them by frequency. It then narrows
 * the items by a root value and then a secondary value, and copies the most common remaining
 * values into a template. Combinations already present among new or saved templates are skipped,
 * and the result reaches the listener in onPostExecute on the main thread.
 */
package com.welmerel.bizcal.data.templateassistant;

import android.content.Context;
import android.os.AsyncTask;
import android.text.format.DateUtils;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.model.Category;
import com.welmerel.bizcal.data.model.Template;
import com.welmerel.bizcal.data.model.events.Event;
import com.welmerel.bizcal.data.model.tasks.Task;
import com.welmerel.bizcal.data.ops.TemplatesManager;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.util.DateTimeUtil;
import com.welmerel.bizcal.util.EventUtil;
import com.welmerel.bizcal.util.SharedDateTimeUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The raw ArrayList result holds Template objects, with event suggestions ahead of task
 * suggestions.
 */
public class TemplateSuggestionsFinderAsyncTask extends AsyncTask<Void, Integer, ArrayList> {

    /**
     * Matches an HTML body with only whitespace between its tags, in any letter case and anywhere
     * in the text, e.g. "<BODY> \n </body>".
     */
    private static final Pattern EMPTY_BODY_PATTERN = Pattern.compile("<body>\\s*</body>", Pattern.CASE_INSENSITIVE);

    /**
     * Held weakly, so a running task does not keep the context from being garbage collected; every
     * use goes through get().
     */
    private final WeakReference mContext;
    /**
     * Qualifying events, built in doInBackground and read by getTemplateSuggestions.
     */
    private ArrayList<BaseItem> mEvents;
    /**
     * Qualifying tasks; a recurring task is kept only while its status flag is false.
     */
    private ArrayList<BaseItem> mTasks;
    /**
     * Array copy of the caller's list, made in the constructor.
     */
    private final BaseItem[] mItems;
    /**
     * Saved templates from TemplatesManager; any new suggestion whose two fixed values match one
     * of these is dropped.
     */
    private ArrayList<Template> mAlreadySavedTemplates;
    /**
     * Receives the finished list on the main thread.
     */
    private final TemplateSuggestionsCreatedListener mTemplateSuggestionsCreatedListener;

    /**
     * Callback for the finished suggestions list, which may be empty.
     */
    public interface TemplateSuggestionsCreatedListener {
        void onTemplateSuggestionsCreated(ArrayList templates);
    }

    /**
     * Only stores its arguments; all work starts when the task is executed.
     */
    public TemplateSuggestionsFinderAsyncTask(Context context, List items, TemplateSuggestionsCreatedListener templateSuggestionsCreatedListener) {
        mItems = (BaseItem[]) items.toArray(new BaseItem[0]);
        mTemplateSuggestionsCreatedListener = templateSuggestionsCreatedListener;
        mContext = new WeakReference<>(context);
    }

    /**
     * Runs on a worker thread. mEvents, mTasks and mAlreadySavedTemplates stay null until this
     * method sets them, and getTemplateSuggestions reads them afterwards.
     */
    @Override
    protected ArrayList doInBackground(Void... voids) {
        // add additional information
        EventUtil.loadAdditionalInformation(mItems, false, true, (Context) mContext.get());

        // init event and task lists
        mEvents = new ArrayList<>();
        mTasks = new ArrayList<>();

        // create lists
        for (BaseItem item : mItems) {
            // An event qualifies only when it is not a multi-day copy, its dtstart equals its
            // begin, it has no original sync id and its collection access level is above 400.
            if (item instanceof Event && !item.isMultiDayDuplicate() && item.getDtstart() == item.getBegin() &&
                    ((Event) item).getOriginalSyncId() == null && item.getCollectionAccessLevel() > 400) {

                // add only the first occurrence of a recurring event
                mEvents.add(item);

            } else if (item instanceof Task && (item.getRrule() == null || !((Task) item).isStatus())) {

                // recurring tasks are only added if they are not marked as completed
                mTasks.add(item);
            }
        }

        // get already saved templates
        TemplatesManager manager = new TemplatesManager((Context) mContext.get());
        // Loaded before the suggestion passes so isSimilarToExistingTemplates can compare against
        // them.
        mAlreadySavedTemplates = manager.getTemplates();

        // get template suggestions
        return getTemplateSuggestions();
    }

    /**
     * AsyncTask calls this on the main thread with the value doInBackground returned.
     */
    @Override
    protected void onPostExecute(ArrayList templates) {
        mTemplateSuggestionsCreatedListener.onTemplateSuggestionsCreated(templates);
    }

    /**
     * Event suggestions come first, then task suggestions; events and tasks are never combined in
     * one template.
     */
    private ArrayList getTemplateSuggestions() {
        // get event template suggestions
        ArrayList templates = getTemplateSuggestionsFromItems(mEvents, false);

        // get task template suggestions and add them to the events
        templates.addAll(getTemplateSuggestionsFromItems(mTasks, true));

        return templates;
    }

    /**
     * Three passes, each walking values in descending frequency: titles seen at least three times,
     * any other non-collection property seen at least five times, and collections seen at least
     * three times. Only the collection pass requires one extra property and names the template
     * after the first extra property instead of the collection.
     */
    private ArrayList getTemplateSuggestionsFromItems(ArrayList items, boolean isTask) {
        ArrayList templates = new ArrayList();

        // get top titles (sorted after frequency)
        Map sortedTitles = getSortedMapFromItems(items, mTitlePropertyFunctions);

        // get templates for each suitable title
        for (Map.Entry<Property, Integer> titleEntry : ((Set<Map.Entry<Property, Integer>>) sortedTitles.entrySet())) {
            // Title pass: needs three items with this title and no extra property, and keeps the
            // title as template name.
            addPropertiesAndCreateTemplates(titleEntry, items, isTask, true, false, 3, 0, false, templates);

        }

        // get all other property functions except title and collection
        ArrayList propertyFunctionsList = getAllPropertyFunctionsList(isTask, false, false);

        // get top properties (sorted after frequency)
        Map sortedFirstProperties = getSortedMapFromItems(items, propertyFunctionsList);

        // get templates for each suitable top property
        for (Map.Entry<Property, Integer> firstPropertyEntry : ((Set<Map.Entry<Property, Integer>>) sortedFirstProperties.entrySet())) {

            // add more properties to each template
            addPropertiesAndCreateTemplates(firstPropertyEntry, items, isTask, false, false, 5, 0, false, templates);

        }

        // get top collections (sorted after frequency)
        Map sortedCollections = getSortedMapFromItems(items, mCollectionPropertyFunctions);

        // get templates for each suitable collection
        for (Map.Entry<Property, Integer> collectionEntry : ((Set<Map.Entry<Property, Integer>>) sortedCollections.entrySet())) {

            // Collection pass: needs at least three items and at least one extra property, allows
            // collection functions as secondary, and takes the name from the first extra property.
            addPropertiesAndCreateTemplates(collectionEntry, items, isTask, false, true, 3, 1, true, templates);

        }

        return templates;
    }

    /**
     * Counts the values of a single property over the items and returns them sorted by frequency.
     */
    private Map getSortedMapFromItems(ArrayList items, PropertyFunctions propertyFunctions) {
        HashMap<Property, Integer> propertyMap = new HashMap<>();
        // Each PropertyFunctions supplies the class its getKey casts the raw value to.
        Class propertyClass = propertyFunctions.getPropertyClass();
        addToHashMap(propertyMap, items, propertyFunctions, propertyClass);
        return getSortedMap(propertyMap);
    }

    /**
     * All listed properties share one map, so values of different properties compete in one
     * ranking; the comparator breaks count ties by sort order position.
     */
    private Map getSortedMapFromItems(ArrayList items, ArrayList propertyFunctionList) {
        HashMap<Property, Integer> propertyMap = new HashMap<>();
        for (PropertyFunctions propertyFunctions : ((ArrayList<PropertyFunctions>) propertyFunctionList)) {
            Class propertyClass = propertyFunctions.getPropertyClass();
            addToHashMap(propertyMap, items, propertyFunctions, propertyClass);
        }
        return getSortedMap(propertyMap);
    }

    /**
     * Returns a LinkedHashMap that iterates highest count first; e.g. counts color=6, location=4,
     * start time=4 come out as color, start time (position 2), location (position 3).
     */
    private Map getSortedMap(Map propertyMap) {
        // Copying the entries into a list lets Collections.sort reorder them; that sort is stable,
        // so entries the comparator calls equal keep the hash map's order.
        List propertyList = new LinkedList(propertyMap.entrySet());
        Collections.sort(propertyList, mPropertyMapComparator);
        Map<Property, Integer> sortedMap = new LinkedHashMap<>();
        for (Iterator it = propertyList.iterator(); it.hasNext();) {
            Map.Entry<Property, Integer> entry = (Map.Entry<Property, Integer>) it.next();
            sortedMap.put(entry.getKey(), entry.getValue());
        }
        return sortedMap;
    }

    /**
     * Increments the count for each item's value; items whose value is null or whose string form
     * is empty are not counted.
     */
    private void addToHashMap(HashMap propertyMap, ArrayList eventsList, PropertyFunctions propertyFunctions, Class propertyClass) {
        for (BaseItem item : ((ArrayList<BaseItem>) eventsList)) {

            // get value from each event
            Object propertyObject = propertyFunctions.getKey(item, propertyClass);

            // The empty check uses toString, so a numeric key such as 0 still counts.
            if (propertyObject != null && propertyObject.toString().length() > 0) {

                Property property = new Property(propertyObject, propertyFunctions);

                // A missing key starts at zero, so the first occurrence stores 1.
                int count = (int) propertyMap.getOrDefault(property, 0);

                propertyMap.put(property, count + 1);

            }
        }
    }

    /**
     * Creates templates for one first-level value. Items matching it are narrowed again by each
     * frequent secondary value, and the first remaining item supplies both fixed values. Every
     * other property whose most common value covers at least three items and two thirds of the
     * narrowed set is then added. The template is dropped when both fixed values match an existing
     * template, when fewer than minProperties extras were added, or when it has no extras and only
     * repeats the standard event duration.
     */
    private void addPropertiesAndCreateTemplates(Map.Entry<Property, Integer> firstPropertyEntry, ArrayList items, boolean isTask, boolean isTitleEntry, boolean isCollectionEntry, int minCount, int minProperties, boolean generateNameFromSubfunction, ArrayList templates) {

        // Entries below minCount create nothing; e.g. in the title pass a title seen twice is
        // skipped.
        if (firstPropertyEntry.getValue() >= minCount) {

            // get items which fulfill property
            PropertyFunctions rootPropertyFunctions = firstPropertyEntry.getKey().functions;
            // Filtering uses compare(item, value) rather than getKey, so start time, color and
            // duration values are parsed back from their string form.
            ArrayList firstFilteredItems = getFilteredItems(items, rootPropertyFunctions, firstPropertyEntry.getKey().property);

            // init secondary property list
            ArrayList secondaryPropertyFunctionsList = getAllPropertyFunctionsList(isTask, isCollectionEntry, isTitleEntry);
            // Removes the root's own functions so a value is never paired with its own property.
            secondaryPropertyFunctionsList.remove(rootPropertyFunctions);

            // get properties from filtered items
            Map secondaryProperty = getSortedMapFromItems(firstFilteredItems, secondaryPropertyFunctionsList);

            // get secondary template properties
            for (Map.Entry<Property, Integer> secondaryPropertyEntry : ((Set<Map.Entry<Property, Integer>>) secondaryProperty.entrySet())) {

                // init specific property functions list
                ArrayList specificSecondaryPropertyFunctionsList = (ArrayList) secondaryPropertyFunctionsList.clone();

                // create template for combination of firstProperty and secondaryProperty
                int countPropertyEntries = secondaryPropertyEntry.getValue();
                // A secondary value needs at least three items and at least a third of the
                // root-filtered items; e.g. with 10 root-matching items it needs 4 of them.
                if (countPropertyEntries >= 3 && countPropertyEntries >= firstFilteredItems.size() * 0.33333334f) {

                    // init specific secondary property functions and value. Remove secondary property from property functions list
                    PropertyFunctions secondaryPropertyFunctions = secondaryPropertyEntry.getKey().functions;
                    // Narrowed set that shares both the root and the secondary value.
                    ArrayList secondFilteredItems = getFilteredItems(firstFilteredItems, secondaryPropertyFunctions, secondaryPropertyEntry.getKey().property);
                    // The list was cloned for this secondary entry, so removing this property and
                    // later adding collection functions leaves the list for the next secondary
                    // entry unchanged.
                    specificSecondaryPropertyFunctionsList.remove(secondaryPropertyFunctions);

                    // init num props
                    int numProps = 0;
                    // Functions of the first extra property added, used for the name in the
                    // collection pass.
                    PropertyFunctions numPropsSubPropertyFunctions = null;

                    // get new template
                    BaseItem item = (BaseItem) secondFilteredItems.get(0);
                    // Fresh template with a random temporary id; its event or task type follows
                    // the sample item.
                    Template template = new Template();
                    template.setTemporaryId(UUID.randomUUID().toString());
                    template.setEmoticon("");
                    template.setEventTemplate(item instanceof Event);

                    // add const properties
                    rootPropertyFunctions.addToTemplate(item, template);
                    // Both fixed values are copied from the same sample item, not from the counted
                    // keys.
                    secondaryPropertyFunctions.addToTemplate(item, template);

                    // if template is different from all previous templates, add more properties and save
                    if (!isSimilarToExistingTemplates(template, templates, rootPropertyFunctions, secondaryPropertyFunctions)) {

                        // if collection property functions are not present yet, add them
                        if (!isCollectionEntry) {
                            // In the title and property passes, the collection is offered as an
                            // extra property when the fixed values did not set a calendar.
                            if (template.getCalendar() == null) {
                                specificSecondaryPropertyFunctionsList.add(mCollectionPropertyFunctions);
                            }
                        }

                        // The list order decides the order extras are tried; start time precedes
                        // duration, so duration's addToTemplate(value) already sees an "allday"
                        // time when start time qualified.
                        for (PropertyFunctions propertyFunctions : ((ArrayList<PropertyFunctions>) specificSecondaryPropertyFunctionsList)) {

                            // define minimum number of items for which the properties must be contained
                            float minPropertyItems = 0.666666667f;

                            // get most common property entry
                            Map sortedPropertyMap = getSortedMapFromItems(secondFilteredItems, propertyFunctions);
                            // Skips a property with no countable value among the narrowed items.
                            if (sortedPropertyMap.entrySet().isEmpty()) {
                                continue;
                            }
                            // The first entry of the sorted map is the most common value.
                            Map.Entry<Property, Integer> propertyEntry = (Map.Entry<Property, Integer>) sortedPropertyMap.entrySet().iterator().next();

                            // add properties
                            int numPropertyEntries = propertyEntry.getValue();
                            // E.g. with 7 narrowed items, an extra value must appear in at least 5
                            // of them (7 × 2/3 ≈ 4.67) and at least 3.
                            if (numPropertyEntries >= 3 && numPropertyEntries >= secondFilteredItems.size() * minPropertyItems) {
                                propertyFunctions.addToTemplate(propertyEntry.getKey().property, template);
                                // Only the first added extra is remembered.
                                if (numProps == 0) {
                                    numPropsSubPropertyFunctions = propertyFunctions;
                                }
                                // Counts the extras; compared with minProperties after the all-day
                                // adjustment below.
                                numProps++;
                            }
                        }

                        // Without a title, a single-day all-day setting (time "allday", duration
                        // 0) counts as one property less.
                        if (template.getEventTitle() == null &&
                                template.getTime() != null &&
                                template.getTime().equals("allday") &&
                                template.getDuration() != null && template.getDuration() == 0) {
                            numProps--;
                        }

                        // generate name and description
                        String name1;
                        int name1Place;
                        // In the collection pass, once an extra was added, that extra names the
                        // template instead of the collection.
                        if (generateNameFromSubfunction && numPropsSubPropertyFunctions != null) {
                            name1 = numPropsSubPropertyFunctions.generateDescription(template, item, (Context) mContext.get());
                            name1Place = numPropsSubPropertyFunctions.getSortOrderPosition();
                        } else {
                            name1 = rootPropertyFunctions.generateDescription(template, item, (Context) mContext.get());
                            name1Place = rootPropertyFunctions.getSortOrderPosition();
                        }
                        String name2 = secondaryPropertyFunctions.generateDescription(template, item, (Context) mContext.get());
                        int name2Place = secondaryPropertyFunctions.getSortOrderPosition();
                        // Parts are ordered by sort position; e.g. root location (3) with
                        // secondary start time (2) gives "<time>, <location>".
                        if (name1Place < name2Place) {
                            template.setGeneratedName(name1 + ", " + name2);
                        } else {
                            template.setGeneratedName(name2 + ", " + name1);
                        }
                        // The title and property passes keep a non-empty title as the name; the
                        // collection pass (minProperties 1) always uses the generated name.
                        if (template.getEventTitle() != null && template.getEventTitle().length() > 0 && minProperties == 0) {
                            template.setTemplateName(template.getEventTitle());
                        } else {
                            template.setTemplateName(template.getGeneratedName());
                        }
                        // From here on the template is only checked; with no extras it is kept
                        // only when its duration is unset or differs from the standard event time
                        // in settings.
                        template.clean();

                        // only add template if enough additional properties were found
                        if (numProps >= minProperties) {
                            // only add "no details" template if it is not equal to the "new standard event"
                            if (numProps > 0 || template.getDuration() == null || template.getDuration().intValue() != Settings.EventDefaults.getStandardEventTime((Context) mContext.get())) {

                                // check if old templates have the same title and then modify their names and this template's name
                                for (Template t : ((ArrayList<Template>) templates)) {
                                    // On a name clash, only the first earlier template with that
                                    // name switches to its generated name, along with the new one;
                                    // e.g. two templates named "Meeting" become "Meeting, Room A"
                                    // and "Meeting, Room B".
                                    if (t.getTemplateName().equals(template.getTemplateName())) {
                                        t.setTemplateName(t.getGeneratedName());
                                        template.setTemplateName(template.getGeneratedName());
                                        break;
                                    }
                                }

                                // add template to templates list
                                templates.add(template);

                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A template counts as similar when both given properties match one template in the new list
     * or in the saved list. Except for duration, every compare needs the new template's value to
     * be non-null to match.
     */
    private boolean isSimilarToExistingTemplates(Template newTemplate, ArrayList templateList, PropertyFunctions propertyFunctions1, PropertyFunctions propertyFunctions2) {
        for (Template template : (ArrayList<Template>) templateList) {
            if (propertyFunctions1.compare(newTemplate, template) && propertyFunctions2.compare(newTemplate, template)) {
                return true;
            }
        }
        // Skipped when no saved list was loaded.
        if (mAlreadySavedTemplates != null) {
            for (Template template : mAlreadySavedTemplates) {
                if (propertyFunctions1.compare(newTemplate, template) && propertyFunctions2.compare(newTemplate, template)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Keeps the items for which compare(item, value) holds, in input order; an empty input gives
     * an empty list.
     */
    private ArrayList getFilteredItems(ArrayList items, PropertyFunctions propertyFunctions, Object propertyValue) {
        ArrayList filteredItems = new ArrayList();
        for (BaseItem item : ((ArrayList<BaseItem>) items)) {
            if (propertyFunctions.compare(item, propertyValue)) {
                filteredItems.add(item);
            }
        }
        return filteredItems;
    }

    /**
     * Title property; blank titles give no key, and matching is exact and case-sensitive.
     */
    private final PropertyFunctions mTitlePropertyFunctions = new PropertyFunctions() {
        @Override
        public Object getKey(BaseItem item, Class propertyClass) {
            if (item.getTitle() != null && item.getTitle().trim().length() != 0) {
                return propertyClass.cast(item.getTitle());
            }
            return null;
        }

        @Override
        public boolean compare(BaseItem item, Object value) {
            return item.getTitle() != null && item.getTitle().equals(value);
        }

        @Override
        public boolean compare(Template t1, Template t2) {
            return t1.getEventTitle() != null && t1.getEventTitle().equals(t2.getEventTitle());
        }

        @Override
        public Class getPropertyClass() {
            return String.class;
        }

        @Override
        public void addToTemplate(BaseItem item, Template template) {
            template.setEventTitle(item.getTitle());
        }

        @Override
        public void addToTemplate(Object value, Template template) {
            template.setEventTitle((String) value);
        }

        @Override
        public String generateDescription(Template template, BaseItem item, Context context) {
            return template.getEventTitle();
        }

        @Override
        public int getSortOrderPosition() {
            return 1;
        }
    };

    /**
     * Start time property, keyed by the start minute value or -1 for all-day items; templates
     * store it as a string, either "allday" or a number of minutes.
     */
    private final PropertyFunctions mStartTimePropertyFunctions = new PropertyFunctions() {
        @Override
        public boolean compare(Template template, Template newTemplate) {
            return template.getTime() != null && template.getTime().equals(newTemplate.getTime());
        }

        @Override
        public Object getKey(BaseItem item, Class propertyClass) {
            return propertyClass.cast(item.isAllDay() ? -1 : item.getStartMinute());
        }

        @Override
        public boolean compare(BaseItem item, Object value) {
            // The value may arrive as an Integer or as its string, hence the parse through
            // toString.
            int valueInt = Integer.parseInt(value.toString());
            return (item.isAllDay() && valueInt == -1) || (!item.isAllDay() && item.getStartMinute() == valueInt);
        }

        @Override
        public Class getPropertyClass() {
            return Integer.class;
        }

        @Override
        public void addToTemplate(BaseItem item, Template template) {
            if (item.isAllDay()) {
                template.setTime("allday");
            } else {
                TimeZone tz = TimeZone.getTimeZone(item.getTimeZone());
                // item.getDtstart() + tz.getOffset(item.getDtstart()) converts the time in the event's time zone to the local time
                int time = (int) ((item.getDtstart()  + tz.getOffset(item.getDtstart())) / 1000 / 60 % 1440);
                template.setTime(Integer.toString(time));
            }
        }

        @Override
        public void addToTemplate(Object value, Template template) {
            String valueString = value.toString();
            // Key -1 maps back to "allday"; other keys are stored as they are, e.g. "540".
            if ("-1".equals(valueString)) {
                template.setTime("allday");
            } else {
                template.setTime(valueString);
            }
        }

        @Override
        public String generateDescription(Template template, BaseItem item, Context context) {
            if (template.getTime().equals("allday")) {
                return context.getString(R.string.all_day);
            }
            // Takes today's date at midnight plus the stored minutes, so 540 formats as the time
            // 540 minutes after midnight.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.add(Calendar.MINUTE, Integer.parseInt(template.getTime()));
            return SharedDateTimeUtil.formatTime(context, cal.getTimeInMillis(), TimeZone.getDefault());
        }

        @Override
        public int getSortOrderPosition() {
            return 2;
        }
    };

    /**
     * Location property; null or empty locations are dropped by addToHashMap.
     */
    private final PropertyFunctions mLocationPropertyFunctions = new PropertyFunctions() {
        @Override
        public Object getKey(BaseItem item, Class propertyClass) {
            return propertyClass.cast(item.getLocation());
        }

        @Override
        public boolean compare(BaseItem item, Object value) {
            return item.getLocation() != null && item.getLocation().equals(value);
        }

        @Override
        public boolean compare(Template template, Template newTemplate) {
            return template.getLocation() != null && template.getLocation().equals(newTemplate.getLocation());
        }

        @Override
        public Class getPropertyClass() {
            return String.class;
        }

        @Override
        public void addToTemplate(BaseItem item, Template template) {
            template.setLocation(item.getLocation());
        }

        @Override
        public void addToTemplate(Object value, Template template) {
            template.setLocation((String) value);
        }

        @Override
        public String generateDescription(Template template, BaseItem item, Context context) {
            return template.getLocation();
        }

        @Override
        public int getSortOrderPosition() {
            return 3;
        }
    };

    /**
     * Description property; an empty HTML body counts as no description.
     */
    private final PropertyFunctions mDescriptionPropertyFunctions = new PropertyFunctions() {
        @Override
        public Object getKey(BaseItem item, Class propertyClass) {
            return isEmptyHTMLBody(item.getDescription()) ? null : propertyClass.cast(item.getDescription());
        }

        @Override
        public boolean compare(BaseItem item, Object value) {
            return !isEmptyHTMLBody(item.getDescription()) && item.getDescription() != null && item.getDescription().equals(value);
        }

        @Override
        public boolean compare(Template template, Template newTemplate) {
            return template.getDescription() != null && template.getDescription().equals(newTemplate.getDescription());
        }

        @Override
        public Class getPropertyClass() {
            return String.class;
        }

        @Override
        public void addToTemplate(BaseItem item, Template template) {
            template.setDescription(item.getDescription());
        }

        @Override
        public void addToTemplate(Object value, Template template) {
            template.setDescription((String) value);
        }

        @Override
        public String generateDescription(Template template, BaseItem item, Context context) {

            String description = template.getDescription();

            if (description != null && description.length() > 0) {

                // Only text containing "<html" is stripped; plain text is only truncated.
                if (description.contains("<html")) {

                    // Removes comments, including conditional ones, and every tag except b, i, u,
                    // ol, ul and li; e.g. "<p>Call <b>me</b></p>" becomes "Call <b>me</b>".
                    String finalDescription = description.replaceAll(
                            "<!--(?:\\[if [^\\]]+\\])?[\\s\\S]*?(?:<!\\[endif\\])?-->" +
                                    "|<(?!b\\s[^>]*?|/?b(?=>)" +
                                    "|i\\s[^>]*?|/?i(?=>)" +
                                    "|u\\s[^>]*?|/?u(?=>)" +
                                    "|ol\\s[^>]*?|/?ol(?=>)" +
                                    "|ul\\s[^>]*?|/?ul(?=>)" +
                                    "|li\\s[^>]*?|/?li(?=>))[^>]+>", ""
                    );

                    // Drops attributes from ol, ul and li opening tags, e.g. "<li class=\"x\">"
                    // becomes "<li>".
                    finalDescription = finalDescription.replaceAll("(<ol|<ul|<li)[^>]*(>)", "$1$2");
                    finalDescription = finalDescription.trim();
                    finalDescription = finalDescription.replaceAll("&nbsp;", " ");
                    description = finalDescription;
                }

                // Keeps at most the first 50 characters of the processed text.
                if (description != null && description.length() > 50) {
                    description = description.substring(0, 50);
                }
            }

            return description;
        }

        @Override
        public int getSortOrderPosition() {
            return 4;
        }
    };

    /**
     * True when the text contains an empty body tag pair anywhere; null gives false.
     */
    private static boolean isEmptyHTMLBody(String description) {
        if (description != null) {
            Matcher matcher = EMPTY_BODY_PATTERN.matcher(description);
            return matcher.find();
        }
        return false;
    }

    /**
     * Custom color property. A color counts only when it differs from the collection color, and
     * for MS sync items with categories, also from the first category's color.
     */
    private final PropertyFunctions mCustomColorPropertyFunctions = new PropertyFunctions() {
        @Override
        public Object getKey(BaseItem item, Class propertyClass) {
            if (item.isMsSyncItem() && item.getCategories() != null && item.getCategories().size() > 0) {
                int colorFromCategory = item.getCategories().get(0).getColor();
                return (item.getColor() == colorFromCategory || item.getColor() == item.getCollectionColor()) ? null : propertyClass.cast(item.getColor());
            }
            return (item.getColor() == item.getCollectionColor()) ? null : propertyClass.cast(item.getColor());
        }

        @Override
        public boolean compare(BaseItem item, Object value) {
            if (item.isMsSyncItem() && item.getCategories() != null && item.getCategories().size() > 0) {
                int colorFromCategory = item.getCategories().get(0).getColor();
                // Mirrors getKey: true only when the item has its own color and that color equals
                // the value.
                return !(item.getColor() == colorFromCategory || item.getColor() == item.getCollectionColor() ||
                        item.getColor() != Integer.parseInt(value.toString()));
            }
            return !(item.getColor() == item.getCollectionColor() ||
                    item.getColor() != Integer.parseInt(value.toString()));
        }

        @Override
        public boolean compare(Template t1, Template t2) {
            // Both colors must be set and equal.
            return t1.getCustomColor() != null && t2.getCustomColor() != null && t1.getCustomColor().intValue() == t2.getCustomColor().intValue();
        }

        @Override
        public Class getPropertyClass() {
            return Integer.class;
        }

        @Override
        public void addToTemplate(BaseItem item, Template template) {
            // Events also carry their color key; addToTemplate(value) sets only the color.
            template.setCustomColor(item.getColor());
            if (item instanceof Event) {
                template.setCustomColorKey(((Event) item).getColorKey());
            }
        }

        @Override
        public void addToTemplate(Object value, Template template) {
            template.setCustomColor(Integer.parseInt(value.toString()));
        }

        @Override
        public String generateDescription(Template template, BaseItem item, Context context) {
            return context.getString(R.string.color);
        }

        @Override
        public int getSortOrderPosition() {
            return 5;
        }
    };

    /**
     * Duration property, keyed by end minus begin in milliseconds; tasks never use it, since
     * getAllPropertyFunctionsList adds it only for events.
     */
    private final PropertyFunctions mDurationPropertyFunctions = new PropertyFunctions() {
        @Override
        public Object getKey(BaseItem item, Class propertyClass) {
            return propertyClass.cast(item.getEnd() - item.getBegin());
        }

        @Override
        public boolean compare(BaseItem item, Object value) {
            // Parses the key back from its string form and compares it with the item's own
            // difference.
            return item.getEnd() - item.getBegin() == Long.parseLong(value.toString());
        }

        @Override
        public boolean compare(Template template, Template newTemplate) {
            // sameAllDayDay treats an all-day template with duration 0 as equal to an all-day template with
            // no duration in either order, so both count as the same single-day all-day value.
            boolean equalDurations = template.getDuration() != null && newTemplate.getDuration() != null && template.getDuration().intValue() == newTemplate.getDuration().intValue();

            boolean sameAllDayDay = (template.getDuration() != null && template.getTime() != null && template.getTime().equals("allday") &&
                    template.getDuration() == 0 && newTemplate.getDuration() == null && newTemplate.getTime() != null &&
                    newTemplate.getTime().equals("allday")) ||
                    (newTemplate.getDuration() != null && newTemplate.getTime() != null && newTemplate.getTime().equals("allday") &&
                            newTemplate.getDuration() == 0 && template.getDuration() == null && template.getTime() != null &&
                            template.getTime().equals("allday"));

            return equalDurations || sameAllDayDay;
        }

        @Override
        public Class getPropertyClass() {
            return Long.class;
        }

        @Override
        public void addToTemplate(BaseItem item, Template template) {
            if (item.isAllDay()) {
                // Julian days are taken in the item's own time zone, so the count follows the
                // item's calendar dates.
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(item.getTimeZone()));
                calendar.setTimeInMillis(item.getDtstart());
                int julianStart = SharedDateTimeUtil.getJulianDay(calendar);

                calendar.setTimeInMillis(item.getDtend());
                int julianEnd = SharedDateTimeUtil.getJulianDay(calendar);

                // For all-day items the duration is minutes beyond the first day: a one-day item
                // ending on the next Julian day gives 0, a three-day item 2880.
                template.setDuration((julianEnd - julianStart - 1) * 1440);
                template.setTime("allday");
            } else {
                // E.g. a difference of 5,400,000 ms gives 90 minutes.
                template.setDuration((int) (item.getDtend() - item.getDtstart()) / 60 / 1000);
            }
        }

        @Override
        public void addToTemplate(Object value, Template template) {
            long duration = Long.parseLong(value.toString());
            if (template.getTime() != null && template.getTime().equals("allday")) {
                // All-day keys include the first day, so one day is subtracted to match the
                // item-based form; e.g. 172,800,000 ms becomes 1440 minutes, and a key shorter
                // than a day clamps to 0.
                duration = Math.max(0, duration - DateUtils.DAY_IN_MILLIS);
            }
            template.setDuration((int) duration / 60 / 1000);
        }

        @Override
        public String generateDescription(Template template, BaseItem item, Context context) {
            if (template.getTime() != null && template.getTime().equals("allday")) {
                // Adds the first day back, so a stored 0 displays as 1440 minutes.
                return DateTimeUtil.formatMinutes(context, 1440 + template.getDuration(), false);
            }
            return DateTimeUtil.formatMinutes(context, template.getDuration(), false);
        }

        @Override
        public int getSortOrderPosition() {
            return 6;
        }
    };

    /**
     * Collection property, keyed by collection id and stored in the template's calendar field.
     */
    private final PropertyFunctions mCollectionPropertyFunctions = new PropertyFunctions() {
        @Override
        public Object getKey(BaseItem item, Class propertyClass) {
            return propertyClass.cast(item.getCollectionId());
        }

        @Override
        public boolean compare(BaseItem item, Object value) {
            return item.getCollectionId() != null && item.getCollectionId().equals(value);
        }

        @Override
        public boolean compare(Template t1, Template t2) {
            return t1.getCalendar() != null && t1.getCalendar().equals(t2.getCalendar());
        }

        @Override
        public Class getPropertyClass() {
            return String.class;
        }

        @Override
        public void addToTemplate(BaseItem item, Template template) {
            template.setCalendar(item.getCollectionId());
        }

        @Override
        public void addToTemplate(Object value, Template template) {
            template.setCalendar((String) value);
        }

        @Override
        public String generateDescription(Template template, BaseItem item, Context context) {
            // The name comes from the sample item, not from the template.
            return item.getCollectionName();
        }

        @Override
        public int getSortOrderPosition() {
            return 7;
        }
    };

    /**
     * Categories property, only for MS sync items with at least one category; the key is the CSV
     * of category ids from EventUtil.
     */
    private final PropertyFunctions mCategoriesPropertyFunctions = new PropertyFunctions() {
        @Override
        public Object getKey(BaseItem item, Class propertyClass) {
            if (!item.isMsSyncItem() || item.getCategories() == null || item.getCategories().size() == 0) {
                return null;
            }
            return propertyClass.cast(EventUtil.getCategoryIdsCsvFromItem(item));
        }

        @Override
        public boolean compare(BaseItem item, Object value) {
            if (!item.isMsSyncItem() || item.getCategories() == null || item.getCategories().size() == 0) {
                return false;
            }
            String categoryIdsString = EventUtil.getCategoryIdsCsvFromItem(item);
            return categoryIdsString != null && categoryIdsString.equals(value);
        }

        @Override
        public boolean compare(Template t1, Template t2) {
            return t1.getCategories() != null && t1.getCategories().equals(t2.getCategories());
        }

        @Override
        public Class getPropertyClass() {
            return String.class;
        }

        @Override
        public void addToTemplate(BaseItem item, Template template) {
            template.setCategories(EventUtil.getCategoryIdsCsvFromItem(item));
        }

        @Override
        public void addToTemplate(Object value, Template template) {
            template.setCategories((String) value);
        }

        @Override
        public String generateDescription(Template template, BaseItem item, Context context) {
            // Names come from the sample item's categories, joined with ", "; the delete drops the
            // trailing separator, e.g. "A, B, " becomes "A, B".
            ArrayList categories = item.getCategories();
            StringBuilder sb = new StringBuilder();
            if (categories.size() > 0) {
                for (Category category : ((ArrayList<Category>) categories)) {
                    sb.append(category.getName());
                    sb.append(", ");
                }
                sb.delete(sb.length() - 2, sb.length());
            }
            return sb.toString();
        }

        @Override
        public int getSortOrderPosition() {
            return 8;
        }
    };

    /**
     * Fixed order: start time, location, description, color, duration (events only), collection
     * (collection pass only), title (title pass only), categories. Callers remove the root's own
     * functions afterwards.
     */
    private ArrayList getAllPropertyFunctionsList(boolean isTask, boolean isCollectionEntry, boolean isTitleEntry) {
        ArrayList list = new ArrayList();
        // start time
        list.add(mStartTimePropertyFunctions);
        // location
        list.add(mLocationPropertyFunctions);
        // description
        list.add(mDescriptionPropertyFunctions);
        // color
        list.add(mCustomColorPropertyFunctions);
        if (!isTask) {
            // duration
            list.add(mDurationPropertyFunctions);
        }
        if (isCollectionEntry) {
            // collection
            list.add(mCollectionPropertyFunctions);
        }
        if (isTitleEntry) {
            // title
            list.add(mTitlePropertyFunctions);
        }
        // categories
        list.add(mCategoriesPropertyFunctions);

        return list;
    }

    /**
     * Sorts by count, highest first; on equal counts the smaller sort order position comes first,
     * and equal positions return 0 so those entries keep their order.
     */
    private final Comparator mPropertyMapComparator = new Comparator<Map.Entry<Property, Integer>>() {
        public int compare(Map.Entry<Property, Integer> entry1, Map.Entry<Property, Integer> entry2) {
            if (entry1.getValue() > entry2.getValue()) {
                return -1;
            } else if (entry1.getValue() < entry2.getValue()) {
                return 1;
            } else if (entry1.getKey().functions.getSortOrderPosition() == entry2.getKey().functions.getSortOrderPosition()) {
                return 0;
            } else {
                return entry1.getKey().functions.getSortOrderPosition() > entry2.getKey().functions.getSortOrderPosition() ? 1 : -1;
            }
        }
    };
}
