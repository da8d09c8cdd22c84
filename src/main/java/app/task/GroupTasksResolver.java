package app.task;

import be.u0_2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nd.l_2;

import app.files.FileDescriptor;

import app.pin.PinMessageView;

import app.pin.Task;

import infrastructure.InstanceHolder;

import task.TaskCategory;

import yc.c0_2;

/**
 * Rebuilds the whole task state from a resolved list, grouping Tasks by category.
 */
public final class GroupTasksResolver implements l_2 {

    public final TaskManager holder;

    public GroupTasksResolver(TaskManager task) {
        this.holder = task;
    }

    @Override
    public Object e(Object object) {
        List<PinMessageView> list = (List) object;
        od.l_2.e(list, "resolvedTasks");
        ArrayList<FileDescriptor> fds = new ArrayList<>();
        for (PinMessageView view : list) {
            FileDescriptor fd = view.getFileDescriptor();
            if (fd != null) {
                fds.add(fd);
            }
        }
        String tag = "";
        // Each file descriptor is updated one by one before the batch update over the same list.
        for (FileDescriptor fd : fds) {
            InstanceHolder.Companion.getInstance().getFileServerMgr().updateFile(fd, false);
        }
        InstanceHolder.Companion.getInstance().getFileServerMgr().updateFiles(fds);

        ArrayList<Task> filtered = new ArrayList<>();
        for (Object resolved : list) {
            if (resolved instanceof Task) {
                filtered.add((Task) resolved);
            }
        }

        // A LinkedHashMap keeps categories in the order their first task appears.
        Map<TaskCategory, List<Task>> grouped = new LinkedHashMap<>();
        for (Task pinMessage : filtered) {
            // Missing category id or name becomes an empty string, so such tasks share one key;
            // grouping relies on TaskCategory equality.
            TaskCategory key = new TaskCategory(pinMessage.categoryId == null ? tag : pinMessage.categoryId, pinMessage.category == null ? tag : pinMessage.category, null);
            Object value = grouped.get(key);
            if (value == null) {
                value = new ArrayList<Task>();
                grouped.put(key, (List<Task>) value);
            }
            ((List<Task>) value).add(pinMessage);
        }

        u0_2 stateFlow = holder.tasksState;
        Object newValue = grouped;
        // Replaces the state outright with no compare loop, dropping any concurrent change.
        stateFlow.k(null, newValue);
        return c0_2.a;
    }
}
