/*
 * Runs a set of calendar operations through CalendarQueryHandler. More than 500 operations are
 * split into batches of at most 500, each handed to a new handler in array order.
 */
package com.welmerel.bizcal.data.ops;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MassiveCalendarOperations {
    private final Context mContext;

    public MassiveCalendarOperations(final Context context) {
        mContext = context;
    }

    public void startOperation(final List<CalendarOperation> insertOperations) {
        executeMassiveCalendarOperations(insertOperations.toArray(new CalendarOperation[]{}));
    }

    public void startOperation(final CalendarOperation[] insertOperations) {
        executeMassiveCalendarOperations(insertOperations);
    }

    private void executeMassiveCalendarOperations(final CalendarOperation[] insertOperations) {
        // split into batches of 500 operations, each run by its own CalendarQueryHandler
        if (insertOperations.length > 500) {
            // Example: 1201 operations give ceil(2.402) = 3 runs, of 500, 500 and 201 operations.
            final int runCount = (int) Math.ceil((float) insertOperations.length / (float) 500);
            for (int i = 0; i < runCount; i++) {
                final List<CalendarOperation> batch = new ArrayList<>();
                for (int j = 0; j < 500; j++) {
                    // The last batch stops early once the index passes the end of the array.
                    if (i * 500 + j < insertOperations.length) {
                        batch.add(insertOperations[i * 500 + j]);
                    } else {
                        break;
                    }
                }
                new CalendarQueryHandler(mContext).startOperation(batch.toArray(new CalendarOperation[]{}));
            }
        } else {
            // 500 or fewer operations go to a single handler unchanged.
            new CalendarQueryHandler(mContext).startOperation(insertOperations);
        }
    }
}
