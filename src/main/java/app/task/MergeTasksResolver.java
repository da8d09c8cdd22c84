/*
 * Prepends newly resolved tasks to the matching category lists in holder's task state. For every
 * existing category, Task elements of the input whose categoryId equals that category's id are
 * placed before its current tasks. The new map is published through a compareAndSet retry loop,
 * and nothing is written to the store here.
 */
package app.task;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.flow.MutableStateFlow;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function1;

import app.pin.Task;

import task.TaskCategory;

import kotlin.collections.MapsKt;
import kotlin.collections.CollectionsKt;

public final class MergeTasksResolver implements Function1<Object, Unit> {
    public final TaskManager holder;

    public MergeTasksResolver(TaskManager taskHolder) {
        this.holder = taskHolder;
    }

    @Override
    public Unit invoke(Object obj) {
        List<Object> list = (List) obj;
        MutableStateFlow stateFlow = holder.getTasksState();
        Object previousValue, newValue;
        do {
            previousValue = stateFlow.getValue();
            Map<TaskCategory, List<Task>> stateMap = (Map) previousValue;
            Map<TaskCategory, List<Task>> newMap = new LinkedHashMap<>(MapsKt.mapCapacity(stateMap.size()));
            for (Map.Entry<TaskCategory, List<Task>> entry : stateMap.entrySet()) {
                Object key = entry.getKey();
                TaskCategory category = entry.getKey();
                List<Task> tasks = entry.getValue();
                // The input is filtered again for each category and on each retry, so the result
                // depends only on the input and the latest state.
                ArrayList<Object> filtered = new ArrayList<>();
                for (Object resolved : list) {
                    if (!(resolved instanceof Task)) continue;
                    filtered.add(resolved);
                }
                ArrayList<Task> incoming = new ArrayList<>();
                int ll = filtered.size();
                for (int i = 0; i < ll; i = i + 1) {
                    Object resolved = filtered.get(i);
                    Task task = (Task) resolved;
                    if (Intrinsics.areEqual(task.categoryId, category.getCategoryId())) {
                        incoming.add((Task) resolved);
                    }
                }
                // Example: state {A:[t1]} and input [x in A, y in C, z in A] give {A:[x, z, t1]};
                // y is dropped because no key C exists, and categories with no match keep their
                // list.
                List<Task> combined = CollectionsKt.plus(incoming, tasks);
                newMap.put((TaskCategory) key, combined);
            }
            newValue = newMap;
        } while (!stateFlow.compareAndSet(previousValue, newValue));
        return Unit.INSTANCE;
    }
}
