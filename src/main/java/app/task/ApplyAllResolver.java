/*
 * Appends one Task to the list of its category in holder's task state. It then saves all tasks
 * from every category through the store as one flattened list.
 */
package app.task;

import kotlin.Unit;
import kotlinx.coroutines.flow.MutableStateFlow;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;

import app.pin.Task;

import task.TaskCategory;

import kotlin.collections.MapsKt;
import kotlin.collections.CollectionsKt;

public final class ApplyAllResolver implements Function0<Unit> {
    public final Task task;
    public final TaskManager holder;

    public ApplyAllResolver(Task task, TaskManager taskHolder) {
        this.task = task;
        this.holder = taskHolder;
    }

    @Override
    public Unit invoke() {
        MutableStateFlow stateFlow = holder.getTasksState();
        if (task != null) {
            Object previousValue;
            Object newValue;
            // compareAndSet fails if another writer changed the state after getValue; the loop
            // then rebuilds from the newer map instead of overwriting that change.
            do {
                previousValue = stateFlow.getValue();
                Map<TaskCategory, List<Task>> map = (Map) previousValue;
                Map<TaskCategory, List<Task>> newMap = new LinkedHashMap<>(MapsKt.mapCapacity(map.size()));
                for (Map.Entry<TaskCategory, List<Task>> entry : map.entrySet()) {
                    Object key = entry.getKey();
                    TaskCategory category = entry.getKey();
                    List<Task> tasks = entry.getValue();
                    // Example: {A:[t1], B:[t2]} with task.categoryId B gives {A:[t1], B:[t2,
                    // task]}; with no matching key the task is added nowhere.
                    List<Task> updatedTasks = Intrinsics.areEqual(category.getCategoryId(), task.categoryId) ? CollectionsKt.plus(tasks, task) : tasks;
                    newMap.put((TaskCategory) key, updatedTasks);
                }
                newValue = newMap;
            } while (!stateFlow.compareAndSet(previousValue, newValue));

        }
        // Runs even when task is null, and saves whatever state is current at this point.
        holder.getStore().saveTasks(CollectionsKt.flatten((Iterable) ((Map) stateFlow.getValue()).values()));
        return Unit.INSTANCE;
    }
}
