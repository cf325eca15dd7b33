/*
 * Binds the home screen's data grid view to the grid settings kept in the app configuration, and
 * lets the user change those settings through dialogs. The constructor finds the grid view and
 * builds it from the shared cellGrid model. A long click on a cell opens a list of data fields,
 * and the settings menu opens number dialogs for rows, columns and the two font sizes. Each dialog
 * carries a result code that its listener checks. Each accepted change rebuilds the grid, copies
 * the model's config into the app config and saves it.
 */
package app.dashboard;

import android.view.MotionEvent;

import com.brarevio.neptune15.R;
import com.brarevio.neptune15.app.AppClass;
import app.dialog.DigitEntryDialog;
import app.dialog.ImageGridDialog;
import app.dialog.ListDialog;
import app.display.DataCell;
import app.register.AppSettings;
import app.register.DeviceState;
import com.brarevio.neptune15.datafield.SPTDataGridView;
import com.brarevio.neptune15.display.HomeDisplay;

import java.util.ArrayList;
import java.util.Locale;

public class GridSettingsPanel  {

    /**
     * These are taken from the display in the constructor. settings and app.config name the same
     * object, so edits made through settings reach the model that refreshGrid reads from
     * display.app.config.
     */
    HomeDisplay         display  = null;
    AppClass            app      = null;
    AppSettings         settings = null;
    DeviceState         config   = null;

    /**
     * Looked up by id in initGridView. Every rebuild and config read below goes through this view
     * and its model.
     */
    public SPTDataGridView gridView = null;

    /**
     * Field initializers, including all the listeners, run before this body. So gridListener is
     * already set when initGridView calls refreshGrid.
     */
    public GridSettingsPanel(HomeDisplay display) {

        this.display  = display;
        this.app      = display.app;
        this.settings = app.config;
        this.config   = display.data;

        this.initGridView();
    }

    public void refreshGrid() {
        // The model must be assigned before rebuildGrid, which builds from it. It is the same
        // cellGrid object that numberListener edits, so those edits show up without assigning it
        // again.
        gridView.model = display.app.config.cellGrid;
        // Routes long clicks to the field dialog and touches back to the display.
        gridView.eventListener = gridListener;
        gridView.setSettings(display.app.config);
        gridView.rebuildGrid();
    }

    public void initGridView() {
        gridView = (SPTDataGridView) display.findViewById(R.id.selfDataGridView);
        this.refreshGrid();
    }

    /**
     * Handles grid events: a long click opens the field picker for that cell, and a touch is
     * passed on to the display.
     */
    SPTDataGridView.CellEventListener gridListener  = new SPTDataGridView.CellEventListener() {

        @Override
        public void onCellLongClick(DataCell dataCell) {
            showCellFieldDialog(dataCell);
        }

        @Override
        public void onCellTouch(MotionEvent event) {
            // Touches that land on the grid are forwarded, so the display's own touch handling
            // also receives them.
            display.onTouchEvent(event);
        }
    };



    /**
     * index is the item's position in showMenu's addItem order, so index 2 opens the title font
     * dialog. Callbacks that carry any other result code are ignored.
     */
    ImageGridDialog.GridListener menuListener = new ImageGridDialog.GridListener() {

        @Override
        public void onItemSelected(int resultCode, int index, ImageGridDialog dialog) {
            if (resultCode == 61440) {
                switch (index) {
                    case 0:
                        showRowDialog();
                        break;
                    case 1:
                        showColumnDialog();
                        break;
                    case 2:
                        showTitleFontDialog();
                        break;
                    case 3:
                        showValueFontDialog();
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * All four number dialogs share this listener. The result code each dialog was given decides
     * which cellGrid field takes the entered text.
     */
    DigitEntryDialog.ResultListener numberListener = new DigitEntryDialog.ResultListener() {

        @Override
        public void onResult(int resultCode, String text, DigitEntryDialog dialog) {
            switch (resultCode) {
                case 61441: {
                    // The text is parsed with Integer.valueOf, so "07" becomes 7.
                    settings.cellGrid.rows = Integer.valueOf(text);
                }break;

                case 61442: {
                    settings.cellGrid.columns = Integer.valueOf(text);
                }break;

                case 61443: {
                    settings.cellGrid.titleSize = Integer.valueOf(text);
                }break;


                case 61444: {
                    settings.cellGrid.valueSize = Integer.valueOf(text);
                }break;
            }
            // These three steps run for any result code, even one that matched no case. The
            // model's config is copied into dataFieldConfig before save, so the saved settings
            // include the change.
            gridView.rebuildGrid();
            app.config.dataFieldConfig = gridView.model.getConfig();
            app.config.save();
        }
    };

    /**
     * Receives the field chosen in the list built by showCellFieldDialog, under result code 61445.
     */
    ListDialog.ItemListener cellListener = new ListDialog.ItemListener() {

        @Override
        public void onItemSelected(int resultCode, int index, ListDialog dialog) {

            if (resultCode == 61445) {
                // This updates gridView.selectedCell, not the DataCell passed to
                // showCellFieldDialog. It relies on the grid view tracking the cell that was
                // long-clicked.
                gridView.selectedCell.setIndex(index);
                gridView.rebuildGrid();
                // Uses the same rebuild, copy and save sequence as numberListener, so the field
                // choice persists.
                app.config.dataFieldConfig = gridView.model.getConfig();
                app.config.save();
            }
        }
    };

    /**
     * The order here sets the field index. There are 34 fixed entries (0 to 33), so cell n sits at
     * index 33 + n. For example, with cellCount 6 the list has 40 entries and cell 6 is at 39.
     * Inserting an entry shifts every later index.
     */
    public void showCellFieldDialog(DataCell selectedCell) {
        ArrayList<String> items = new ArrayList<>();
        items.add(display.getString(R.string.grid_field_voltage).toUpperCase(Locale.ENGLISH));
        items.add(display.getString(R.string.grid_field_voltage_min).toUpperCase(Locale.ENGLISH));
        items.add(display.getString(R.string.grid_field_voltage_max).toUpperCase(Locale.ENGLISH));
        items.add(display.getString(R.string.grid_field_voltage_used).toUpperCase(Locale.ENGLISH));
        items.add(display.getString(R.string.grid_field_current).toUpperCase(Locale.ENGLISH));
        items.add(display.getString(R.string.grid_field_current_max).toUpperCase(Locale.ENGLISH));
        items.add(display.getString(R.string.grid_field_current_avg).toUpperCase(Locale.ENGLISH));
        items.add(display.getString(R.string.grid_field_current_regen).toUpperCase(Locale.ENGLISH));
        items.add(display.getString(R.string.grid_field_current_max_regen).toUpperCase(Locale.ENGLISH));
        items.add(display.getString(R.string.grid_field_current_avg_regen).toUpperCase(Locale.ENGLISH));
        items.add(display.getString(R.string.grid_field_capacity).toUpperCase(Locale.ENGLISH));
        items.add(display.getString(R.string.grid_field_capacity_regen).toUpperCase(Locale.ENGLISH));
        items.add(display.getString(R.string.grid_field_watt).toUpperCase(Locale.ENGLISH));
        items.add(display.getString(R.string.grid_field_watt_max).toUpperCase(Locale.ENGLISH));
        items.add(display.getString(R.string.grid_field_watt_avg).toUpperCase(Locale.ENGLISH));
        items.add(display.getString(R.string.grid_field_watt_hour).toUpperCase(Locale.ENGLISH));
        items.add(display.getString(R.string.grid_field_watt_regen).toUpperCase(Locale.ENGLISH));
        items.add(display.getString(R.string.grid_field_watt_max_regen).toUpperCase(Locale.ENGLISH));
        items.add(display.getString(R.string.grid_field_watt_avg_regen).toUpperCase(Locale.ENGLISH));
        items.add(display.getString(R.string.grid_field_watt_hour_regen).toUpperCase(Locale.ENGLISH));
        items.add(display.getString(R.string.grid_field_speed).toUpperCase(Locale.ENGLISH));
        items.add(display.getString(R.string.grid_field_speed_max).toUpperCase(Locale.ENGLISH));
        items.add(display.getString(R.string.grid_field_speed_avg).toUpperCase(Locale.ENGLISH));
        items.add(display.getString(R.string.grid_field_distance).toUpperCase(Locale.ENGLISH));
        items.add(display.getString(R.string.grid_field_trip_time).toUpperCase(Locale.ENGLISH));
        items.add(display.getString(R.string.grid_field_temperature).toUpperCase(Locale.ENGLISH));
        items.add(display.getString(R.string.grid_field_temperature_max).toUpperCase(Locale.ENGLISH));
        items.add(display.getString(R.string.grid_field_OB_temperature).toUpperCase(Locale.ENGLISH));
        items.add(display.getString(R.string.grid_field_OB_temperature_max).toUpperCase(Locale.ENGLISH));
        items.add(display.getString(R.string.grid_field_cell_max).toUpperCase(Locale.ENGLISH));
        items.add(display.getString(R.string.grid_field_cell_min).toUpperCase(Locale.ENGLISH));
        items.add(display.getString(R.string.grid_field_cell_delta).toUpperCase(Locale.ENGLISH));
        items.add(display.getString(R.string.grid_field_cell_deltaest).toUpperCase(Locale.ENGLISH));
        items.add(display.getString(R.string.grid_field_cell_avg).toUpperCase(Locale.ENGLISH));
        // one entry per individual cell, numbered from 1
        for (int i = 1; i < config.cellCount+1; i++) {
            items.add(String.format("%s %d", display.getString(R.string.grid_field_cell_value), i).toUpperCase(Locale.ENGLISH));
        }
        // selectedCell.index is passed as the dialog's starting index, and the pick comes back
        // through cellListener.
        ListDialog listDialog = new ListDialog(display, 61445, cellListener, items,
                app.getString(R.string.grid_cell_data_field).toUpperCase(Locale.ENGLISH), selectedCell.index, app.config.dosisTypeface);
        listDialog.show();
    }

    /**
     * Opens a number dialog for the column count, with min and max strings "1" and "9", prefilled
     * with the current value. The result returns to numberListener under 61442.
     */
    public void showColumnDialog() {
        DigitEntryDialog dialog = new DigitEntryDialog(display, null);
        dialog.config.resultCode = 61442;
        dialog.config.listener = numberListener;
        dialog.config.titleTypeface = app.config.dosisTypeface;
        dialog.config.typeface = settings.rulerTypeface;
        dialog.config.title = app.getString(R.string.number_of_column).toUpperCase(Locale.ENGLISH);
        dialog.config.maxValues = "9";
        dialog.config.minValues = "1";
        // %01d gives at least one digit, so a count of 4 shows as "4".
        dialog.config.values = String.format("%01d", settings.cellGrid.columns);
        // refresh is called after every config field is set, so the dialog is built from these
        // values before show.
        dialog.refresh();
        dialog.show();
    }

    /**
     * Same as the column dialog, but the result returns under 61441 and is written to rows.
     */
    public void showRowDialog() {
        DigitEntryDialog dialog = new DigitEntryDialog(display, null);
        dialog.config.resultCode = 61441;
        dialog.config.listener = numberListener;
        dialog.config.titleTypeface = app.config.dosisTypeface;
        dialog.config.typeface = settings.rulerTypeface;
        dialog.config.title = app.getString(R.string.number_of_row).toUpperCase(Locale.ENGLISH);
        dialog.config.maxValues = "9";
        dialog.config.minValues = "1";
        dialog.config.values = String.format("%01d", settings.cellGrid.rows);
        dialog.refresh();
        dialog.show();
    }

    /**
     * Uses a two-digit range of "00" to "99". A title size of 8 is shown as "08" by %02d, and the
     * result returns under 61443.
     */
    public void showTitleFontDialog() {
        DigitEntryDialog dialog = new DigitEntryDialog(display, null);
        dialog.config.resultCode = 61443;
        dialog.config.listener = numberListener;
        dialog.config.titleTypeface = app.config.dosisTypeface;
        dialog.config.typeface = settings.rulerTypeface;
        dialog.config.title = app.getString(R.string.title_font_size).toUpperCase(Locale.ENGLISH);
        dialog.config.maxValues = "99";
        dialog.config.minValues = "00";
        dialog.config.values = String.format("%02d", settings.cellGrid.titleSize);
        dialog.refresh();
        dialog.show();
    }

    /**
     * Same as the title font dialog, except the minimum string is "10" and the result lands in
     * valueSize under 61444.
     */
    public void showValueFontDialog() {
        DigitEntryDialog dialog = new DigitEntryDialog(display, null);
        dialog.config.resultCode = 61444;
        dialog.config.listener = numberListener;
        dialog.config.titleTypeface = app.config.dosisTypeface;
        dialog.config.typeface = settings.rulerTypeface;
        dialog.config.title = app.getString(R.string.value_font_size).toUpperCase(Locale.ENGLISH);
        dialog.config.maxValues = "99";
        dialog.config.minValues = "10";
        dialog.config.values = String.format("%02d", settings.cellGrid.valueSize);
        dialog.refresh();
        dialog.show();
    }


    /**
     * The addItem order must match menuListener's switch: row, column, title font and value font
     * at indices 0 to 3. Reordering the items here changes which dialog each tile opens.
     */
    public void showMenu() {
        ImageGridDialog dialog = new ImageGridDialog(display, 61440, menuListener, "", display.titleTypeface, 2);

        dialog.addItem(app.getString(R.string.number_of_row).toUpperCase(Locale.ENGLISH), display.getResources().getDrawable(R.drawable.icon_row));
        dialog.addItem(app.getString(R.string.number_of_column).toUpperCase(Locale.ENGLISH), display.getResources().getDrawable(R.drawable.icon_column));
        dialog.addItem(app.getString(R.string.title_font_size).toUpperCase(Locale.ENGLISH), display.getResources().getDrawable(R.drawable.icon_font_size));
        dialog.addItem(app.getString(R.string.value_font_size).toUpperCase(Locale.ENGLISH), display.getResources().getDrawable(R.drawable.icon_num_size));

        dialog.layoutItems();
        dialog.show();
    }

}
