/*
 * Swaps tasks in a given category map for resolved versions with the same taskId and publishes the
 * result as the whole task state. The map is built from entries, not from the current state, and
 * keeps its key order and each list's order. setValue replaces whatever the state held.
 */
package app.task;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.flow.MutableStateFlow;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.jvm.functions.Function1;

import app.pin.PinMessageView;

import app.pin.Task;

import task.TaskCategory;

import kotlin.collections.MapsKt;
import kotlin.collections.CollectionsKt;

public final class ReplaceTasksResolver implements Function1<Object, Unit> {
    public final LinkedHashMap entries;
    public final TaskManager holder;

    public ReplaceTasksResolver(LinkedHashMap linkedMap, TaskManager taskHolder) {
        this.entries = linkedMap;
        this.holder = taskHolder;
    }

    @Override
    public Unit invoke(Object obj) {
        List<PinMessageView> list = (List) obj;
        Map<TaskCategory, List<Task>> newMap = new LinkedHashMap<>(MapsKt.mapCapacity(entries.size()));
        for (Map.Entry<TaskCategory, List<Task>> entry : (Set<Map.Entry<TaskCategory, List<Task>>>) entries.entrySet()) {
            List<Task> group = entry.getValue();
            // collectionSizeOrDefault sizes the list to the group's size when it is a Collection,
            // or to 10 otherwise.
            ArrayList<Task> updated = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(group, 10));
            for (Object task : group) {
                Task pinMessage = (Task) task;
                ArrayList<Object> filtered = new ArrayList<>();
                for (Object resolved : list) {
                    if (!(resolved instanceof Task)) continue;
                    filtered.add(resolved);
                }
                Object matched = null;
                int ll = filtered.size();
                for (int i = 0; i < ll; i = i + 1) {
                    Object resolved = filtered.get(i);
                    // The first resolved Task with an equal taskId wins; a task with no match is
                    // kept as is.
                    if ((Intrinsics.areEqual(((Task) resolved).getTaskId(), pinMessage.getTaskId()))) {
                        matched = resolved;
                        break;
                    }
                }
                if (matched != null) {
                    pinMessage = (Task) matched;
                }
                // Example: entries {A:[t1 id 1, t2 id 2]} and input [u id 2] give {A:[t1, u]}.
                updated.add(pinMessage);
            }
            newMap.put(entry.getKey(), (List<Task>) updated);
        }

        MutableStateFlow stateFlow = holder.getTasksState();
        Object newValue = newMap;
        stateFlow.setValue(newValue);
        return Unit.INSTANCE;
    }
}
