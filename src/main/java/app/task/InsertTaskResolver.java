/*
 * Inserts the first resolved Task into one category of holder's task state at a given position,
 * then saves all tasks. The target category is the first key whose categoryId equals taskName, and
 * the insert runs in a compareAndSet retry loop. When there is no Task or no matching category,
 * the state is kept as it was before saving.
 */
package app.task;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.flow.MutableStateFlow;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function1;

import kotlin.ranges.RangesKt;

import app.pin.Task;

import task.TaskCategory;

import kotlin.Unit;

import kotlin.collections.MapsKt;
import kotlin.collections.CollectionsKt;

public final class InsertTaskResolver implements Function1<Object, Unit> {
    public final TaskManager holder;
    public final int index;
    public final String taskName;

    public InsertTaskResolver(TaskManager taskHolder, int i, String str) {
        this.holder = taskHolder;
        this.index = i;
        this.taskName = str;
    }

    @Override
    public Unit invoke(Object obj) {
        Task pinMessage;
        Object instance;
        List<Object> list = (List) obj;
        Intrinsics.checkNotNullParameter(list, "resolvedTasks");
        MutableStateFlow stateFlow = holder.getTasksState();
        Object obj2, obj3;
        do {
            obj2 = stateFlow.getValue();
            Map<TaskCategory, List<Task>> newState = MapsKt.toMutableMap((Map) obj2);
            ArrayList<Object> filtered = new ArrayList<>();
            for (Object resolved : list) {
                if (resolved instanceof Task) {
                    filtered.add(resolved);
                }
            }
            pinMessage = (Task) CollectionsKt.firstOrNull(filtered);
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
                    if (Intrinsics.areEqual(category.getCategoryId(), this.taskName)) {
                        break;
                    }
                }
                TaskCategory it = (TaskCategory) instance;
                if (it != null) {
                    List<Task> todo = (List) newState.get(it);
                    // A key found in keySet may still map to null, so an empty list is used in
                    // that case.
                    if (todo == null) {
                        todo = CollectionsKt.emptyList();
                    }
                    List<Task> pinMessageList = CollectionsKt.toMutableList(todo);
                    int i = index;
                    int ll = pinMessageList.size();
                    // The index is clamped to 0..size, so with 3 tasks an index of 7 appends at
                    // position 3 and an index of -2 inserts at the front.
                    pinMessageList.add(RangesKt.coerceIn(i, 0, ll), pinMessage);
                    newState.put(it, pinMessageList);
                    obj3 = newState;
                    // continue in a do-while jumps to the loop condition, so compareAndSet runs
                    // with the new map and the fallback assignment below is skipped.
                    continue;
                }
            }
            // Reached when nothing is inserted; the same value is passed as expected and new, so
            // the state is not changed.
            obj3 = obj2;
        } while (!stateFlow.compareAndSet(obj2, obj3));
        holder.getStore().saveTasks(CollectionsKt.flatten((Iterable) ((Map) stateFlow.getValue()).values()));
        return Unit.INSTANCE;
    }
}
