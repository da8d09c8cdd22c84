package app.task;

import be.u0_2;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nd.a_2;

import od.l_2;

import app.pin.Task;

import task.TaskCategory;

import zc.c0_2;
import zc.n_2;
import zc.s_2;

/**
 * Adds one task to the end of every category whose id matches its own, then persists all tasks.
 */
public final class ApplyAllResolver implements a_2 {
    public final Task task;
    public final TaskManager holder;

    public ApplyAllResolver(Task task, TaskManager taskHolder) {
        this.task = task;
        this.holder = taskHolder;
    }

    @Override
    public Object a() {
        u0_2 stateFlow = holder.tasksState;
        // A null task skips the update, but the current state is still persisted.
        if (task != null) {
            Object previousValue;
            Object newValue;
            do {
                previousValue = stateFlow.j();
                Map<TaskCategory, List<Task>> map = (Map) previousValue;
                Map<TaskCategory, List<Task>> newMap = new LinkedHashMap<>(c0_2.a(map.size()));
                for (Map.Entry<TaskCategory, List<Task>> entry : map.entrySet()) {
                    Object key = entry.getKey();
                    TaskCategory category = entry.getKey();
                    List<Task> tasks = entry.getValue();
                    // Non-matching categories keep their original list instance.
                    List<Task> updatedTasks = l_2.a(category.categoryId, task.categoryId) ? s_2.H(tasks, task) : tasks;
                    newMap.put((TaskCategory) key, updatedTasks);
                }
                newValue = newMap;
            } while (!stateFlow.i(previousValue, newValue));

        }
        // Saves every category's tasks as one flattened list.
        holder.store.setTasks(n_2.n((Iterable) ((Map) stateFlow.j()).values()));
        return yc.c0_2.a;
    }
}
