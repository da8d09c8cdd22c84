package app.task;

import be.u0_2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import nd.l_2;

import sd.d_2;

import app.pin.Task;

import task.TaskCategory;

import yc.c0_2;

import zc.d0_2;
import zc.n_2;
import zc.s_2;
import zc.u_2;

/**
 * Inserts the first resolved Task into the category whose id equals taskName, then persists every
 * task.
 */
public final class InsertTaskResolver implements l_2 {
    public final TaskManager holder;
    public final int index;
    public final String taskName;

    public InsertTaskResolver(TaskManager taskHolder, int i, String str) {
        this.holder = taskHolder;
        this.index = i;
        this.taskName = str;
    }

    @Override
    public Object e(Object obj) {
        Task pinMessage;
        Object instance;
        List<Object> list = (List) obj;
        od.l_2.e(list, "resolvedTasks");
        u0_2 stateFlow = holder.tasksState;
        Object obj2, obj3;
        // Compare-and-set retry loop: the new map is rebuilt from the latest state each pass, so a
        // concurrent update is never overwritten.
        do {
            obj2 = stateFlow.j();
            Map<TaskCategory, List<Task>> newState = d0_2.j((Map) obj2);
            ArrayList<Object> filtered = new ArrayList<>();
            for (Object resolved : list) {
                if (resolved instanceof Task) {
                    filtered.add(resolved);
                }
            }
            // Only the first Task is inserted; an empty or Task-free list leaves the state as it
            // was.
            pinMessage = (Task) s_2.y(filtered);
            if (pinMessage != null) {
                Iterable<TaskCategory> iterable = newState.keySet();
                Iterator localIterator = iterable.iterator();
                while (true) {
                    if (!localIterator.hasNext()) {
                        instance = null;
                        break;
                    }
                    instance = localIterator.next();
                    TaskCategory category = (TaskCategory) instance;
                    if (od.l_2.a(category.categoryId, this.taskName)) {
                        break;
                    }
                }
                TaskCategory it = (TaskCategory) instance;
                if (it != null) {
                    List<Task> todo = (List) newState.get(it);
                    // A category key with no list falls back to an empty list, so the insert still
                    // succeeds.
                    if (todo == null) {
                        todo = (List) u_2.c;
                    }
                    List<Task> pinMessageList = s_2.R(todo);
                    int i = index;
                    int ll = pinMessageList.size();
                    // The index is clamped into 0..size, so an out-of-range index appends or
                    // prepends instead of throwing; e.g. index 9 on 3 tasks inserts at 3.
                    pinMessageList.add(d_2.c(i, 0, ll), pinMessage);
                    newState.put(it, pinMessageList);
                    obj3 = newState;
                    continue;
                }
            }
            // Reached when no Task or no matching category exists; writing back the same value
            // ends the loop unchanged.
            obj3 = obj2;
        } while (!stateFlow.i(obj2, obj3));
        // Persists the state as read after the loop, flattened across all categories.
        holder.store.setTasks(n_2.n((Iterable) ((Map) stateFlow.j()).values()));
        return c0_2.a;
    }
}
