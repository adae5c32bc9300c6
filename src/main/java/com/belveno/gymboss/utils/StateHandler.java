/*
 * Runs tasks at once while an activity is attached and queues them while none is, replaying the
 * queue in order on resume. Queued tasks run on the resuming thread under this object's lock.
 */
package com.belveno.gymboss.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StateHandler {

    private Activity activity;
    private final List<Runnable> messageQueueBuffer = Collections.synchronizedList(new ArrayList<Runnable>());

    public final synchronized void resume(final Activity activity) {
        this.activity = activity;
        // The activity is set before draining, so a task that calls run during the drain executes
        // directly instead of joining the queue.
        while (messageQueueBuffer.size() > 0) {
            final Runnable r = messageQueueBuffer.get(0);
            messageQueueBuffer.remove(0);
            r.run();
        }
    }

    public final synchronized void pause() {
        this.activity = null;
    }

    public final synchronized void run(Runnable r) {
        if (activity == null) {
            //queue
            messageQueueBuffer.add(r);
        } else {
            //execute
            r.run();
        }
    }
}
