package app.task;

import be.u0_2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nd.l_2;

import app.pin.Task;

import task.TaskCategory;

import zc.c0_2;
import zc.s_2;

/**
 * Puts resolved Tasks ahead of the existing tasks in each category whose id they match.
 */
public final class MergeTasksResolver implements l_2 {
    public final TaskManager holder;

    public MergeTasksResolver(TaskManager taskHolder) {
        this.holder = taskHolder;
    }

    @Override
    public Object e(Object obj) {
        List<Object> list = (List) obj;
        u0_2 stateFlow = holder.tasksState;
        Object previousValue, newValue;
        // Retries until the compare-and-set wins, recomputing from the freshest state.
        do {
            previousValue = stateFlow.j();
            Map<TaskCategory, List<Task>> stateMap = (Map) previousValue;
            // Only existing categories are kept; a Task whose category id matches none is dropped.
            Map<TaskCategory, List<Task>> newMap = new LinkedHashMap<>(c0_2.a(stateMap.size()));
            for (Map.Entry<TaskCategory, List<Task>> entry : stateMap.entrySet()) {
                Object key = entry.getKey();
                TaskCategory category = entry.getKey();
                List<Task> tasks = entry.getValue();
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
                    if (od.l_2.a(task.categoryId, category.categoryId)) {
                        incoming.add((Task) resolved);
                    }
                }
                // Incoming tasks come first; duplicates of existing tasks are not removed.
                List<Task> combined = s_2.G(incoming, tasks);
                newMap.put((TaskCategory) key, combined);
            }
            newValue = newMap;
        } while (!stateFlow.i(previousValue, newValue));
        return yc.c0_2.a;
    }
}
