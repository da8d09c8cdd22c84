/*
 * Takes resolved items, registers their file descriptors with the file server manager, then
 * rebuilds the whole task state grouped by category. Items without a descriptor are skipped for
 * registration, and only elements that are Task instances are grouped. The previous state is
 * replaced outright with setValue rather than merged.
 */
package app.task;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.flow.MutableStateFlow;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function1;

import app.files.RainbowFileDescriptor;

import app.pin.PinMessageView;

import app.pin.Task;

import infrastructure.Infrastructure;

import task.TaskCategory;

import kotlin.Unit;

public final class GroupTasksResolver implements Function1<Object, Unit> {

    public final TaskManager holder;

    public GroupTasksResolver(TaskManager task) {
        this.holder = task;
    }

    @Override
    public Unit invoke(Object object) {
        List<PinMessageView> list = (List) object;
        Intrinsics.checkNotNullParameter(list, "resolvedTasks");
        ArrayList<RainbowFileDescriptor> fds = new ArrayList<>();
        for (PinMessageView view : list) {
            RainbowFileDescriptor fd = view.getFileDescriptor();
            if (fd != null) {
                fds.add(fd);
            }
        }
        // Used in place of a null categoryId or category, so those tasks still get a key.
        String tag = "";
        // Each file descriptor is registered one by one, then the cached files are attached to the same list.
        for (RainbowFileDescriptor fd : fds) {
            Infrastructure.InstanceHolder.getInstance().getFileServerMgr().addFileDescriptor(fd, false);
        }
        Infrastructure.InstanceHolder.getInstance().getFileServerMgr().attachCachedFiles(fds);

        ArrayList<Task> filtered = new ArrayList<>();
        for (Object resolved : list) {
            if (resolved instanceof Task) {
                filtered.add((Task) resolved);
            }
        }

        // LinkedHashMap keeps categories in order of first appearance and tasks in input order;
        // tasks share a list only when their built TaskCategory keys are equal. Example: t1 and t3
        // with the same categoryId and category, and t2 with other values, give [key1:[t1, t3],
        // key2:[t2]].
        Map<TaskCategory, List<Task>> grouped = new LinkedHashMap<>();
        for (Task pinMessage : filtered) {
            TaskCategory key = new TaskCategory(pinMessage.categoryId == null ? tag : pinMessage.categoryId, pinMessage.category == null ? tag : pinMessage.category, null);
            Object value = grouped.get(key);
            if (value == null) {
                value = new ArrayList<Task>();
                grouped.put(key, (List<Task>) value);
            }
            ((List<Task>) value).add(pinMessage);
        }

        MutableStateFlow stateFlow = holder.getTasksState();
        Object newValue = grouped;
        stateFlow.setValue(newValue);
        return Unit.INSTANCE;
    }
}
