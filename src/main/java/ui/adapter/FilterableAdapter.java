package ui.adapter;

import android.widget.BaseAdapter;
import android.widget.Filterable;

/**
 * Абстрактный класс адаптера, поддерживающего фильтрацию данных.
 * Расширяет BaseAdapter и реализует интерфейс Filterable.
 */
public abstract class FilterableAdapter extends BaseAdapter implements Filterable {

}
