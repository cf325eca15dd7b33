/*
 * Runs the home screen's dashboard: a percentage bar, a round gauge, a per-cell voltage bar, and
 * the Bluetooth and lock buttons, all driven by the shared AppSettings and the live DeviceState
 * reached through HomeDisplay. The constructor finds the widgets and configures them from
 * settings; updateMidBall then pushes live readings, and the icon methods refresh the buttons.
 * Gestures on the widgets reach the listener fields, which open ImageGridDialog menus. A menu pick
 * opens a DigitEntryDialog, whose result comes back to valueListener tagged with a result code.
 * That listener writes the matching settings field, reconfigures the affected widget and saves the
 * settings.
 */
package app.dashboard;

import android.view.MotionEvent;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

import com.brarevio.neptune15.R;
import com.brarevio.neptune15.app.AppClass;
import com.brarevio.neptune15.display.HomeDisplay;
import com.jalmevio.lib.element.SPTCellBarVoltageAniView;
import com.jalmevio.lib.element.SPTCryBallView;
import com.jalmevio.lib.element.SPTSimplePercentageBarView;

import java.util.ArrayList;
import java.util.Locale;

import app.dialog.DigitEntryDialog;
import app.dialog.ImageGridDialog;
import app.dialog.ListDialog;
import app.register.AppSettings;
import app.register.DeviceState;

/**
 * Keeps no state of its own apart from the bound widgets and the blink toggle; every value it
 * shows or edits lives in settings or device, so other holders of those objects see the edits made
 * here.
 */
public class DashboardController {

    /**
     * Taken from the host screen in the constructor; app, settings and device are shortcuts to
     * display.app, display.app.config and display.data, so settings and display.app.config name
     * the same object.
     */
    HomeDisplay	display = null;
    AppClass app = null;
    AppSettings settings = null;
    DeviceState device = null;

    /**
     * These widget fields stay null until bindViews runs, and none of the update or listener code
     * checks them, so calling any update method earlier throws a NullPointerException.
     */
    public SPTSimplePercentageBarView	topBar = null;
    public SPTCryBallView				cryBall = null;
    public ImageButton					bluetoothButton = null;
    public ImageButton					lockButton = null;
    public SPTCellBarVoltageAniView 	cellVoltageBar = null;

    /**
     * Flipped on every call to updateBluetoothIcon that does not see state 6, so consecutive calls
     * alternate between the two icons.
     */
    boolean bluetoothBlinking = false;

    /**
     * The display must already carry a layout with the widget ids used in bindViews; findViewById
     * returns null for a missing id, and the first update call would then fail.
     */
    public DashboardController(HomeDisplay display) {

        this.display = display;
        this.app = display.app;
        this.settings = this.app.config;
        this.device = this.display.data;

        // Runs last because bindViews immediately calls the update methods, which read settings
        // and device, and those must already be set.
        bindViews();
    }

    /**
     * Looks up all five widgets on the display and then configures the three data widgets. Calling
     * it again repeats the lookup and reapplies the current settings and readings.
     */
    public void bindViews() {
        this.topBar = (SPTSimplePercentageBarView)this.display.findViewById(R.id.selfTopBar);
        this.cryBall = (SPTCryBallView)display.findViewById(R.id.selfMidCry);

        this.bluetoothButton = (ImageButton)this.display.findViewById(R.id.btnBluetooth);
        this.lockButton = (ImageButton)this.display.findViewById(R.id.btnLock);

        this.cellVoltageBar = (SPTCellBarVoltageAniView)this.display.findViewById(R.id.selfCellVoltageBar);

        // Each of these update calls reads only settings and device, so their order does not
        // matter, but all three need the lookups above to have run first.
        updateTopBar();
        updateCryBall();
        updateCellBar();
    }

    /**
     * Rebuilds the bar from the homeTopBar* settings with the current voltage as its starting
     * value. valueListener calls it after result codes 0xF101 to 0xF104 so the bar shows new
     * limits at once; 0xFF10 is passed through unchanged.
     */
    public void 	updateTopBar() {
        // The arguments run in the order max, min, high, low, then the live voltage and the
        // listener that routes the bar's gestures back here.
        this.topBar.setConfig(0xFF10, this.display.app.config.homeTopBarMax, this.display.app.config.homeTopBarMin, this.display.app.config.homeTopBarHigh, this.display.app.config.homeTopBarLow, this.device.voltage, this.topBarListener);
    }
    /**
     * Selects one settings group per midCryViewType (0 speed, 1 voltage, 2 and 3 current, 4 and 5
     * watt, 6 temperature) and passes its max, min and high values, the type, and a last int of 1
     * for type 0, 2 for type 6 and 0 otherwise. Example: type 3 configures from
     * midCryCurrentRMax/Min/High with the ampere label. A type outside 0 to 6 leaves the previous
     * configuration and label as they were.
     */
    public void 	updateCryBall() {

        switch (this.settings.midCryViewType) {
            case 0:
                // In every case the group's minimum fills both the second and the third argument.
                cryBall.configure(this.settings.midCrySpeedMax, this.settings.midCrySpeedMin, this.settings.midCrySpeedMin, this.settings.midCrySpeedHigh, this.settings.midCryViewType, 1);
                // The unit label follows the same device setting that updateMidBall passes through
                // distance, so the label and the number agree.
                if (device.config.distanceMetric) {
                    cryBall.setLabel(this.display.getString(R.string.unit_speed_kmh), this.display.titleTypeface);
                } else {
                    cryBall.setLabel(this.display.getString(R.string.unit_speed_mileh), this.display.titleTypeface);
                }
                break;
            case 1:
                cryBall.configure(this.settings.midCryVoltageMax, this.settings.midCryVoltageMin, this.settings.midCryVoltageMin, this.settings.midCryVoltageHigh, this.settings.midCryViewType, 0);
                cryBall.setLabel(this.display.getString(R.string.unit_v), this.display.titleTypeface);
                break;
            case 2:
                cryBall.configure(this.settings.midCryCurrentFMax, this.settings.midCryCurrentFMin, this.settings.midCryCurrentFMin, this.settings.midCryCurrentFHigh, this.settings.midCryViewType, 0);
                cryBall.setLabel(this.display.getString(R.string.unit_a), this.display.titleTypeface);
                break;
            case 3:
                cryBall.configure(this.settings.midCryCurrentRMax, this.settings.midCryCurrentRMin, this.settings.midCryCurrentRMin, this.settings.midCryCurrentRHigh, this.settings.midCryViewType, 0);
                cryBall.setLabel(this.display.getString(R.string.unit_a), this.display.titleTypeface);
                break;
            case 4:
                cryBall.configure(this.settings.midCryWattFMax, this.settings.midCryWattFMin, this.settings.midCryWattFMin, this.settings.midCryWattFHigh, this.settings.midCryViewType, 0);
                cryBall.setLabel(this.display.getString(R.string.unit_w), this.display.titleTypeface);
                break;
            case 5:
                cryBall.configure(this.settings.midCryWattRMax, this.settings.midCryWattRMin, this.settings.midCryWattRMin, this.settings.midCryWattRHigh, this.settings.midCryViewType, 0);
                cryBall.setLabel(this.display.getString(R.string.unit_w), this.display.titleTypeface);
                break;
            case 6:
                cryBall.configure(this.settings.midCryTemperatureMax, this.settings.midCryTemperatureMin, this.settings.midCryTemperatureMin, this.settings.midCryTemperatureHigh, this.settings.midCryViewType, 2);
                // Same pairing as for speed: the setting that picks this label is the one
                // temperature uses in updateMidBall.
                if (device.config.temperatureCelsius) {
                    cryBall.setLabel(this.display.getString(R.string.unit_temperature_c), this.display.titleTypeface);
                } else {
                    cryBall.setLabel(this.display.getString(R.string.unit_temperature_f), this.display.titleTypeface);
                }
                break;
        }
        // Set after the switch, so the listener is attached even when the type matches no case.
        cryBall.listener = this.cryBallListener;
    }

    /**
     * When bleManager.state equals 6, the method shows the steady icon, cancels any pending
     * message 0xF1F1 and reconfigures all three data widgets. In every other state it swaps
     * between the two icons and queues message 0xF1F1 on the display's handler to arrive after 500
     * ms.
     */
    public void 	updateBluetoothIcon() {

        if (app.bleManager.state == 6) {
            this.bluetoothButton.setImageResource(R.drawable.bt_on);
            // Clears any blink message still queued from an earlier non-6 call, so none is left
            // pending once state 6 is reached.
            this.display.handler.removeMessages(0xF1F1);
            // Reconfiguring here lets the widgets pick up device values, such as cellCount and
            // voltage, that may have arrived while the state was different.
            updateCryBall();
            updateCellBar();
            updateTopBar();

        } else {
            if(this.bluetoothBlinking) {
                this.bluetoothButton.setImageResource(R.drawable.bt_disconnect);
            } else {
                this.bluetoothButton.setImageResource(R.drawable.bt_on);
            }
            this.bluetoothBlinking = !this.bluetoothBlinking;
            // Removing before sending keeps at most one 0xF1F1 message in the queue, however often
            // this branch runs.
            this.display.handler.removeMessages(0xF1F1);
            this.display.handler.sendEmptyMessageDelayed(0xF1F1, 500);
        }
    }
    /**
     * The icon depends on both the locked flag and balanceMode, and only modes 0x40 to 0x43 are
     * mapped. For any other mode the button keeps its previous image. When locked, modes 0x41 and
     * 0x43 share the same icon.
     */
    public void 	updateLockIcon() {

        if(this.device.locked) {
            switch (this.device.balanceMode) {
                case 0x40:
                    this.lockButton.setImageResource(R.drawable.icon_device_lock_64);
                    break;
                case 0x41:
                    this.lockButton.setImageResource(R.drawable.icon_device_lock);
                    break;
                case 0x42:
                    this.lockButton.setImageResource(R.drawable.icon_device_lock_66);
                    break;
                case 0x43:
                    this.lockButton.setImageResource(R.drawable.icon_device_lock);
                    break;
            }
        } else {
            switch (this.device.balanceMode) {
                case 0x40:
                    this.lockButton.setImageResource(R.drawable.icon_device_unlock_64);
                    break;
                case 0x41:
                    this.lockButton.setImageResource(R.drawable.icon_device_unlock_65);
                    break;
                case 0x42:
                    this.lockButton.setImageResource(R.drawable.icon_device_unlock_66);
                    break;
                case 0x43:
                    this.lockButton.setImageResource(R.drawable.icon_device_unlock);
                    break;
            }
        }
    }

    /**
     * Reconfigures the cell bar from the cell count and the homeCell* settings. It runs from
     * bindViews, from updateBluetoothIcon in state 6, and from valueListener after 0xF202 or
     * 0xF203.
     */
    public void 	updateCellBar() {

        // With a cellCount of zero or less the bar keeps its previous configuration, and only the
        // listener is attached.
        if (this.device.cellCount > 0) {
            // The arguments are the cell count, 0.0F, then homeCellMax, homeCellHigh and
            // homeCellLow from settings.
            this.cellVoltageBar.configure(this.device.cellCount, 0.0F, this.display.app.config.homeCellMax, this.display.app.config.homeCellHigh, this.display.app.config.homeCellLow);
        }
        this.cellVoltageBar.listener = this.cellVoltageListener;
    }
    /**
     * Pushes live readings, without changing any configuration: the top bar always gets the
     * voltage, and the gauge gets the reading that matches midCryViewType under the same 0 to 6
     * numbering as updateCryBall. Speed and temperature go through device.config for unit
     * conversion; the other readings pass through raw. An unknown type leaves the gauge value
     * unchanged.
     */
    public void 	updateMidBall() {

        this.topBar.setValue(this.device.voltage);

        // Reads the type through display.app.config, which is the same object as settings.
        switch (this.display.app.config.midCryViewType) {
            case 0:
                this.cryBall.setValue(this.device.config.distance(this.device.speed));
                break;
            case 1:
                this.cryBall.setValue(this.device.voltage);
                break;
            case 2:
                this.cryBall.setValue(this.device.current);
                break;
            case 3:
                this.cryBall.setValue(this.device.chargeCurrent);
                break;
            case 4:
                this.cryBall.setValue(this.device.dischargePower);
                break;
            case 5:
                this.cryBall.setValue(this.device.chargePower);
                break;
            case 6:
                this.cryBall.setValue(this.device.config.temperature(this.device.temperature));
                break;
        }
    }
    /**
     * Replaces every comma with a period, because String.replace(char, char) changes all
     * occurrences, not just the one found by indexOf. Example: "03,50" becomes "03.50", and
     * "1,2,3" becomes "1.2.3", which Float.valueOf then rejects. The commas come from
     * String.format in the edit methods, which follows the default locale. A null src throws.
     */
    public String 	normalizeDecimal(String src) {

        int index = src.indexOf(",");
        if(index >= 0) {
            return src.replace(src.charAt(index), '.');
        }
        return src;
    }

    // Request codes: 0xFn00 opens a menu, 0xFnxx is an entry of that menu.
    public void 	showMainMenu() {

        // In alertMenuListener, items 0, 1 and 2 under 0xF000 open showBottomMenu,
        // showDashboardMenu and showCellVoltageMenu, so the order of addItem calls here must match
        // that switch.
        ImageGridDialog dialog = new ImageGridDialog(display, 0xF000, this.alertMenuListener, "", display.app.config.dosisTypeface, 1);
        // Upper-casing with Locale.ENGLISH keeps the result the same whatever the device locale;
        // locale-sensitive mappings can change letters such as i.
        dialog.addItem(display.app.getString(R.string.config_top_guard_setting).toUpperCase(Locale.ENGLISH), this.display.getResources().getDrawable(R.drawable.icon_top_guard_bar));
        dialog.addItem(display.app.getString(R.string.config_dashboard_setting).toUpperCase(Locale.ENGLISH), this.display.getResources().getDrawable(R.drawable.icon_home));
        dialog.addItem(display.app.getString(R.string.config_cell_bar_setting).toUpperCase(Locale.ENGLISH), this.display.getResources().getDrawable(R.drawable.icon_cell_setting));
        dialog.layoutItems();
        dialog.show();
    }
    /**
     * Menu 0xF900, opened for gauge type 6: item 0 goes to editPowerHigh and item 1 to
     * editPowerTop, which edit midCryTemperatureHigh and midCryTemperatureMax.
     */
    public void 	showTopBarMenu() {

        ImageGridDialog dialog = new ImageGridDialog(display, 0xF900, this.alertMenuListener, "", display.app.config.dosisTypeface, 1);
        dialog.addItem(display.app.getString(R.string.config_alert_hig_guadr_mark).toUpperCase(Locale.ENGLISH), this.display.getResources().getDrawable(R.drawable.icon_alert_mark));
        dialog.addItem(display.app.getString(R.string.config_top_guadr_mark).toUpperCase(Locale.ENGLISH), this.display.getResources().getDrawable(R.drawable.icon_top_mark));
        dialog.layoutItems();
        dialog.show();
    }
    /**
     * Menu 0xF200, opened from the main menu and by a long press on the cell bar: item 0 edits
     * homeCellLow and item 1 edits homeCellHigh.
     */
    public void 	showCellVoltageMenu() {

        ImageGridDialog dialog = new ImageGridDialog(display, 0xF200, this.alertMenuListener, "", display.app.config.dosisTypeface, 1);
        dialog.addItem(display.app.getString(R.string.config_alert_low_guadr_mark).toUpperCase(Locale.ENGLISH), this.display.getResources().getDrawable(R.drawable.icon_alert_mark));
        dialog.addItem(display.app.getString(R.string.config_alert_hig_guadr_mark).toUpperCase(Locale.ENGLISH), this.display.getResources().getDrawable(R.drawable.icon_alert_mark));
        dialog.layoutItems();
        dialog.show();
    }
    /**
     * The seven labels follow the midCryViewType numbering used in updateCryBall and
     * updateMidBall. The current type is passed to the dialog, and result code 0xF301 is the only
     * one dashboardMenuListener acts on.
     */
    public void 	showDashboardMenu() {

        ArrayList<String> itemList = new ArrayList<>();
        itemList.add(display.app.getString(R.string.speed).toUpperCase(Locale.ENGLISH));
        itemList.add(display.app.getString(R.string.voltage).toUpperCase(Locale.ENGLISH));
        itemList.add(display.app.getString(R.string.current).toUpperCase(Locale.ENGLISH));
        itemList.add(display.app.getString(R.string.current_regen).toUpperCase(Locale.ENGLISH));
        itemList.add(display.app.getString(R.string.watt).toUpperCase(Locale.ENGLISH));
        itemList.add(display.app.getString(R.string.watt_regen).toUpperCase(Locale.ENGLISH));
        itemList.add(display.app.getString(R.string.temperature).toUpperCase(Locale.ENGLISH));

        // The position picked in itemList comes back as selectIndex and is stored directly as
        // midCryViewType, so reordering this list changes which gauge each entry selects.
        ListDialog dialog = new ListDialog(display, 0xF301, this.dashboardMenuListener, itemList, display.app.getString(R.string.config_dashboard_setting).toUpperCase(Locale.ENGLISH), display.app.config.midCryViewType, display.titleTypeface);
        dialog.show();
    }
    /**
     * Menu 0xF500, opened for gauge type 2: item 0 edits midCryCurrentFHigh and item 1 edits
     * midCryCurrentFMax.
     */
    public void 	showSpeedMenu() {

        ImageGridDialog dialog = new ImageGridDialog(display, 0xF500, this.alertMenuListener, "", display.app.config.dosisTypeface, 1);
        dialog.addItem(display.app.getString(R.string.config_alert_hig_guadr_mark).toUpperCase(Locale.ENGLISH), this.display.getResources().getDrawable(R.drawable.icon_alert_mark));
        dialog.addItem(display.app.getString(R.string.config_top_guadr_mark).toUpperCase(Locale.ENGLISH), this.display.getResources().getDrawable(R.drawable.icon_top_mark));
        dialog.layoutItems();
        dialog.show();
    }
    /**
     * Menu 0xF600, opened for gauge type 3: item 0 edits midCryCurrentRHigh and item 1 edits
     * midCryCurrentRMax.
     */
    public void 	showRegenMenu() {

        ImageGridDialog dialog = new ImageGridDialog(display, 0xF600, this.alertMenuListener, "", display.app.config.dosisTypeface, 1);
        dialog.addItem(display.app.getString(R.string.config_alert_hig_guadr_mark).toUpperCase(Locale.ENGLISH), this.display.getResources().getDrawable(R.drawable.icon_alert_mark));
        dialog.addItem(display.app.getString(R.string.config_top_guadr_mark).toUpperCase(Locale.ENGLISH), this.display.getResources().getDrawable(R.drawable.icon_top_mark));
        dialog.layoutItems();
        dialog.show();
    }
    /**
     * Menu 0xF400, opened for gauge type 1, with three items: item 0 edits midCryVoltageMin, item
     * 1 midCryVoltageHigh and item 2 midCryVoltageMax.
     */
    public void 	showCurrentMenu() {

        ImageGridDialog dialog = new ImageGridDialog(display, 0xF400, this.alertMenuListener, "", display.app.config.dosisTypeface, 1);
        dialog.addItem(display.app.getString(R.string.config_bottom_guadr_mark).toUpperCase(Locale.ENGLISH), this.display.getResources().getDrawable(R.drawable.icon_bottom_mark));
        dialog.addItem(display.app.getString(R.string.config_alert_guadr_mark).toUpperCase(Locale.ENGLISH), this.display.getResources().getDrawable(R.drawable.icon_alert_mark));
        dialog.addItem(display.app.getString(R.string.config_top_guadr_mark).toUpperCase(Locale.ENGLISH), this.display.getResources().getDrawable(R.drawable.icon_top_mark));
        dialog.layoutItems();
        dialog.show();
    }
    /**
     * Menu 0xF100, opened from the main menu and by a tap on the top bar: items 0 to 3 edit
     * homeTopBarMin, homeTopBarLow, homeTopBarHigh and homeTopBarMax, in that order.
     */
    public void 	showBottomMenu() {

        ImageGridDialog dialog = new ImageGridDialog(display, 0xF100, this.alertMenuListener, "", display.app.config.dosisTypeface, 1);
        dialog.addItem(display.app.getString(R.string.config_bottom_guadr_mark).toUpperCase(Locale.ENGLISH), this.display.getResources().getDrawable(R.drawable.icon_bottom_mark));
        dialog.addItem(display.app.getString(R.string.config_alert_low_guadr_mark).toUpperCase(Locale.ENGLISH), this.display.getResources().getDrawable(R.drawable.icon_alert_mark));
        dialog.addItem(display.app.getString(R.string.config_alert_hig_guadr_mark).toUpperCase(Locale.ENGLISH), this.display.getResources().getDrawable(R.drawable.icon_alert_mark));
        dialog.addItem(display.app.getString(R.string.config_top_guadr_mark).toUpperCase(Locale.ENGLISH), this.display.getResources().getDrawable(R.drawable.icon_top_mark));
        dialog.layoutItems();
        dialog.show();
    }
    /**
     * Menu 0xFA00, opened for gauge type 0: item 0 edits midCrySpeedHigh and item 1 edits
     * midCrySpeedMax.
     */
    public void 	showTempMenu() {

        ImageGridDialog dialog = new ImageGridDialog(display, 0xFA00, this.alertMenuListener, "", display.app.config.dosisTypeface, 1);
        dialog.addItem(display.app.getString(R.string.config_alert_hig_guadr_mark).toUpperCase(Locale.ENGLISH), this.display.getResources().getDrawable(R.drawable.icon_alert_mark));
        dialog.addItem(display.app.getString(R.string.config_top_guadr_mark).toUpperCase(Locale.ENGLISH), this.display.getResources().getDrawable(R.drawable.icon_top_mark));
        dialog.layoutItems();
        dialog.show();
    }
    /**
     * Menu 0xF800, opened for gauge type 5: item 0 edits midCryWattRHigh and item 1 edits
     * midCryWattRMax.
     */
    public void 	showPowerMenu() {

        ImageGridDialog dialog = new ImageGridDialog(display, 0xF800, this.alertMenuListener, "", display.app.config.dosisTypeface, 1);
        dialog.addItem(display.app.getString(R.string.config_alert_hig_guadr_mark).toUpperCase(Locale.ENGLISH), this.display.getResources().getDrawable(R.drawable.icon_alert_mark));
        dialog.addItem(display.app.getString(R.string.config_top_guadr_mark).toUpperCase(Locale.ENGLISH), this.display.getResources().getDrawable(R.drawable.icon_top_mark));
        dialog.layoutItems();
        dialog.show();
    }

    /**
     * Menu 0xF700, opened for gauge type 4: item 0 edits midCryWattFHigh and item 1 edits
     * midCryWattFMax.
     */
    public void 	showBarMenu() {

        ImageGridDialog dialog = new ImageGridDialog(display, 0xF700, this.alertMenuListener, "", display.app.config.dosisTypeface, 1);
        dialog.addItem(display.app.getString(R.string.config_alert_hig_guadr_mark).toUpperCase(Locale.ENGLISH), this.display.getResources().getDrawable(R.drawable.icon_alert_mark));
        dialog.addItem(display.app.getString(R.string.config_top_guadr_mark).toUpperCase(Locale.ENGLISH), this.display.getResources().getDrawable(R.drawable.icon_top_mark));
        dialog.layoutItems();
        dialog.show();
    }
    /**
     * Every edit method follows the same pattern: build the dialog, set the result code that
     * valueListener switches on, set the digit range, and fill in the current setting formatted to
     * the same width as the range. Here code 0xF102 edits homeTopBarHigh.
     */
    public void 	editVoltageTop() {

        // The config fields are filled in after construction; refresh runs once all of them are
        // set, and before show.
        DigitEntryDialog dialog = new DigitEntryDialog(this.display, null);
        dialog.config.resultCode = 0xF102;
        dialog.config.listener = this.valueListener;
        dialog.config.titleTypeface = this.app.config.dosisTypeface;
        dialog.config.typeface = this.display.valueTypeface;
        dialog.config.title = this.app.getString(R.string.config_alert_hig_guadr_mark);
        dialog.config.maxValues = "99.99";
        dialog.config.minValues = "00.00";
        // "%05.02f" pads to five characters, so 3.5 becomes "03.50", matching the "99.99"
        // template. It follows the default locale, so in a comma locale it gives "03,50", which is
        // why valueListener normalizes the result. A value of 100 or more produces a longer string
        // than the template.
        dialog.config.values = String.format("%05.02f", this.settings.homeTopBarHigh);
        dialog.refresh();
        dialog.show();
    }
    /**
     * Result code 0xF103; edits homeTopBarLow, the top bar's low mark, within 00.00 to 99.99.
     */
    public void 	editVoltageLow() {

        DigitEntryDialog dialog = new DigitEntryDialog(this.display, null);
        dialog.config.resultCode = 0xF103;
        dialog.config.listener = this.valueListener;
        dialog.config.titleTypeface = this.app.config.dosisTypeface;
        dialog.config.typeface = this.display.valueTypeface;
        dialog.config.title = this.app.getString(R.string.config_alert_low_guadr_mark);
        dialog.config.maxValues = "99.99";
        dialog.config.minValues = "00.00";
        dialog.config.values = String.format("%05.02f", this.settings.homeTopBarLow);
        dialog.refresh();
        dialog.show();
    }
    /**
     * Result code 0xF101; edits homeTopBarMax, the top of the top bar's scale.
     */
    public void 	editCurrentHigh() {

        DigitEntryDialog dialog = new DigitEntryDialog(this.display, null);
        dialog.config.resultCode = 0xF101;
        dialog.config.listener = this.valueListener;
        dialog.config.titleTypeface = this.app.config.dosisTypeface;
        dialog.config.typeface = this.display.valueTypeface;
        dialog.config.title = this.app.getString(R.string.config_top_guadr_mark);
        dialog.config.maxValues = "99.99";
        dialog.config.minValues = "00.00";
        dialog.config.values = String.format("%05.02f", this.settings.homeTopBarMax);
        dialog.refresh();
        dialog.show();
    }
    /**
     * Result code 0xF702; edits midCryWattFMax as a four-digit whole number. The cast drops the
     * fraction before formatting, so 1500.7 is shown as "1500".
     */
    public void 	editTopBarLimit() {

        DigitEntryDialog dialog = new DigitEntryDialog(this.display, null);
        dialog.config.resultCode = 0xF702;
        dialog.config.listener = this.valueListener;
        dialog.config.titleTypeface = this.app.config.dosisTypeface;
        dialog.config.typeface = this.display.valueTypeface;
        dialog.config.title = this.app.getString(R.string.config_top_guadr_mark);
        dialog.config.maxValues = "9999";
        dialog.config.minValues = "0000";
        dialog.config.values = String.format("%04d", (int)this.settings.midCryWattFMax);
        dialog.refresh();
        dialog.show();
    }
    /**
     * Result code 0xF104; edits homeTopBarMin, the bottom of the top bar's scale.
     */
    public void 	editBottomLimit() {

        DigitEntryDialog dialog = new DigitEntryDialog(this.display, null);
        dialog.config.resultCode = 0xF104;
        dialog.config.listener = this.valueListener;
        dialog.config.titleTypeface = this.app.config.dosisTypeface;
        dialog.config.typeface = this.display.valueTypeface;
        dialog.config.title = this.app.getString(R.string.config_bottom_guadr_mark);
        dialog.config.maxValues = "99.99";
        dialog.config.minValues = "00.00";
        dialog.config.values = String.format("%05.02f", this.settings.homeTopBarMin);
        dialog.refresh();
        dialog.show();
    }
    /**
     * Result code 0xF801; edits midCryWattRHigh as a whole number from 0000 to 9999.
     */
    public void 	editBarAlertHigh() {

        DigitEntryDialog dialog = new DigitEntryDialog(this.display, null);
        dialog.config.resultCode = 0xF801;
        dialog.config.listener = this.valueListener;
        dialog.config.titleTypeface = this.app.config.dosisTypeface;
        dialog.config.typeface = this.display.valueTypeface;
        dialog.config.title = this.app.getString(R.string.config_alert_hig_guadr_mark);
        dialog.config.maxValues = "9999";
        dialog.config.minValues = "0000";
        dialog.config.values = String.format("%04d", (int)this.settings.midCryWattRHigh);
        dialog.refresh();
        dialog.show();
    }
    /**
     * Result code 0xF802; edits midCryWattRMax as a whole number from 0000 to 9999.
     */
    public void 	editBarLimitTop() {

        DigitEntryDialog dialog = new DigitEntryDialog(this.display, null);
        dialog.config.resultCode = 0xF802;
        dialog.config.listener = this.valueListener;
        dialog.config.titleTypeface = this.app.config.dosisTypeface;
        dialog.config.typeface = this.display.valueTypeface;
        dialog.config.title = this.app.getString(R.string.config_top_guadr_mark);
        dialog.config.maxValues = "9999";
        dialog.config.minValues = "0000";
        dialog.config.values = String.format("%04d", (int)this.settings.midCryWattRMax);
        dialog.refresh();
        dialog.show();
    }
    /**
     * Result code 0xF701; edits midCryWattFHigh as a whole number from 0000 to 9999.
     */
    public void 	editBarHigh() {

        DigitEntryDialog dialog = new DigitEntryDialog(this.display, null);
        dialog.config.resultCode = 0xF701;
        dialog.config.listener = this.valueListener;
        dialog.config.titleTypeface = this.app.config.dosisTypeface;
        dialog.config.typeface = this.display.valueTypeface;
        dialog.config.title = this.app.getString(R.string.config_alert_hig_guadr_mark);
        dialog.config.maxValues = "9999";
        dialog.config.minValues = "0000";
        dialog.config.values = String.format("%04d", (int) this.settings.midCryWattFHigh);
        dialog.refresh();
        dialog.show();
    }
    /**
     * Result code 0xF501; edits midCryCurrentFHigh with two decimals, within 00.00 to 99.99.
     */
    public void 	editSpeedHigh() {

        DigitEntryDialog dialog = new DigitEntryDialog(this.display, null);
        dialog.config.resultCode = 0xF501;
        dialog.config.listener = this.valueListener;
        dialog.config.titleTypeface = this.app.config.dosisTypeface;
        dialog.config.typeface = this.display.valueTypeface;
        dialog.config.title = this.app.getString(R.string.config_alert_hig_guadr_mark);
        dialog.config.maxValues = "99.99";
        dialog.config.minValues = "00.00";
        dialog.config.values = String.format("%05.02f", this.settings.midCryCurrentFHigh);
        dialog.refresh();
        dialog.show();
    }
    /**
     * Result code 0xF502; edits midCryCurrentFMax with two decimals.
     */
    public void 	editSpeedTop() {

        DigitEntryDialog dialog = new DigitEntryDialog(this.display, null);
        dialog.config.resultCode = 0xF502;
        dialog.config.listener = this.valueListener;
        dialog.config.titleTypeface = this.app.config.dosisTypeface;
        dialog.config.typeface = this.display.valueTypeface;
        dialog.config.title = this.app.getString(R.string.config_top_guadr_mark);
        dialog.config.maxValues = "99.99";
        dialog.config.minValues = "00.00";
        dialog.config.values = String.format("%05.02f", this.settings.midCryCurrentFMax);
        dialog.refresh();
        dialog.show();
    }
    /**
     * Result code 0xF402; edits midCryVoltageHigh with two decimals.
     */
    public void 	editCurrentAlert() {

        DigitEntryDialog dialog = new DigitEntryDialog(this.display, null);
        dialog.config.resultCode = 0xF402;
        dialog.config.listener = this.valueListener;
        dialog.config.titleTypeface = this.app.config.dosisTypeface;
        dialog.config.typeface = this.display.valueTypeface;
        dialog.config.title = this.app.getString(R.string.config_alert_guadr_mark);
        dialog.config.maxValues = "99.99";
        dialog.config.minValues = "00.00";
        dialog.config.values = String.format("%05.02f", this.settings.midCryVoltageHigh);
        dialog.refresh();
        dialog.show();
    }
    /**
     * Result code 0xF403; edits midCryVoltageMax with two decimals.
     */
    public void 	editCurrentTop() {

        DigitEntryDialog dialog = new DigitEntryDialog(this.display, null);
        dialog.config.resultCode = 0xF403;
        dialog.config.listener = this.valueListener;
        dialog.config.titleTypeface = this.app.config.dosisTypeface;
        dialog.config.typeface = this.display.valueTypeface;
        dialog.config.title = this.app.getString(R.string.config_top_guadr_mark);
        dialog.config.maxValues = "99.99";
        dialog.config.minValues = "00.00";
        dialog.config.values = String.format("%05.02f", this.settings.midCryVoltageMax);
        dialog.refresh();
        dialog.show();
    }
    /**
     * Result code 0xF601; edits midCryCurrentRHigh with two decimals.
     */
    public void 	editCurrentRegenHigh() {

        DigitEntryDialog dialog = new DigitEntryDialog(this.display, null);
        dialog.config.resultCode = 0xF601;
        dialog.config.listener = this.valueListener;
        dialog.config.titleTypeface = this.app.config.dosisTypeface;
        dialog.config.typeface = this.display.valueTypeface;
        dialog.config.title = this.app.getString(R.string.config_alert_hig_guadr_mark);
        dialog.config.maxValues = "99.99";
        dialog.config.minValues = "00.00";
        dialog.config.values = String.format("%05.02f", this.settings.midCryCurrentRHigh);
        dialog.refresh();
        dialog.show();
    }
    /**
     * Result code 0xF602; edits midCryCurrentRMax with two decimals.
     */
    public void 	editCurrentRegenTop() {

        DigitEntryDialog dialog = new DigitEntryDialog(this.display, null);
        dialog.config.resultCode = 0xF602;
        dialog.config.listener = this.valueListener;
        dialog.config.titleTypeface = this.app.config.dosisTypeface;
        dialog.config.typeface = this.display.valueTypeface;
        dialog.config.title = this.app.getString(R.string.config_top_guadr_mark);
        dialog.config.maxValues = "99.99";
        dialog.config.minValues = "00.00";
        dialog.config.values = String.format("%05.02f", this.settings.midCryCurrentRMax);
        dialog.refresh();
        dialog.show();
    }
    /**
     * Result code 0xF401; edits midCryVoltageMin with two decimals.
     */
    public void 	editBottomAlertLow() {

        DigitEntryDialog dialog = new DigitEntryDialog(this.display, null);
        dialog.config.resultCode = 0xF401;
        dialog.config.listener = this.valueListener;
        dialog.config.titleTypeface = this.app.config.dosisTypeface;
        dialog.config.typeface = this.display.valueTypeface;
        dialog.config.title = this.app.getString(R.string.config_alert_low_guadr_mark);
        dialog.config.maxValues = "99.99";
        dialog.config.minValues = "00.00";
        dialog.config.values = String.format("%05.02f", this.settings.midCryVoltageMin);
        dialog.refresh();
        dialog.show();
    }
    /**
     * Result code 0xF202; edits homeCellHigh within 2.00 to 4.99. "%04.02f" turns 3.7 into "3.70",
     * four characters including the separator, matching the template.
     */
    public void 	editCellVoltageHigh() {

        DigitEntryDialog dialog = new DigitEntryDialog(this.display, null);
        dialog.config.resultCode = 0xF202;
        dialog.config.listener = this.valueListener;
        dialog.config.titleTypeface = this.app.config.dosisTypeface;
        dialog.config.typeface = this.display.valueTypeface;
        dialog.config.title = this.app.getString(R.string.config_alert_hig_guadr_mark);
        dialog.config.maxValues = "4.99";
        dialog.config.minValues = "2.00";
        dialog.config.values = String.format("%04.02f", this.settings.homeCellHigh);
        dialog.refresh();
        dialog.show();
    }
    /**
     * Result code 0xF203; edits homeCellLow within the same 2.00 to 4.99 range and format.
     */
    public void 	editCellVoltageLow() {

        DigitEntryDialog dialog = new DigitEntryDialog(this.display, null);
        dialog.config.resultCode = 0xF203;
        dialog.config.listener = this.valueListener;
        dialog.config.titleTypeface = this.app.config.dosisTypeface;
        dialog.config.typeface = this.display.valueTypeface;
        dialog.config.title = this.app.getString(R.string.config_alert_low_guadr_mark);
        dialog.config.maxValues = "4.99";
        dialog.config.minValues = "2.00";
        dialog.config.values = String.format("%04.02f", this.settings.homeCellLow);
        dialog.refresh();
        dialog.show();
    }
    /**
     * Result code 0xFA01; edits midCrySpeedHigh with one decimal, so 7.0 is shown as "07.0"
     * against the "99.9" template.
     */
    public void 	editTempHigh() {

        DigitEntryDialog dialog = new DigitEntryDialog(this.display, null);
        dialog.config.resultCode = 0xFA01;
        dialog.config.listener = this.valueListener;
        dialog.config.titleTypeface = this.app.config.dosisTypeface;
        dialog.config.typeface = this.display.valueTypeface;
        dialog.config.title = this.app.getString(R.string.config_alert_hig_guadr_mark);
        dialog.config.maxValues = "99.9";
        dialog.config.minValues = "00.0";
        dialog.config.values = String.format("%04.01f", this.settings.midCrySpeedHigh);
        dialog.refresh();
        dialog.show();
    }
    /**
     * Result code 0xFA02; edits midCrySpeedMax with one decimal.
     */
    public void 	editTempTop() {

        DigitEntryDialog dialog = new DigitEntryDialog(this.display, null);
        dialog.config.resultCode = 0xFA02;
        dialog.config.listener = this.valueListener;
        dialog.config.titleTypeface = this.app.config.dosisTypeface;
        dialog.config.typeface = this.display.valueTypeface;
        dialog.config.title = this.app.getString(R.string.config_top_guadr_mark);
        dialog.config.maxValues = "99.9";
        dialog.config.minValues = "00.0";
        dialog.config.values = String.format("%04.01f", this.settings.midCrySpeedMax);
        dialog.refresh();
        dialog.show();
    }
    /**
     * Result code 0xF901; edits midCryTemperatureHigh as a three-digit whole number from 000 to
     * 299. The cast truncates, so 85.9 is shown as "085".
     */
    public void 	editPowerHigh() {

        DigitEntryDialog dialog = new DigitEntryDialog(this.display, null);
        dialog.config.resultCode = 0xF901;
        dialog.config.listener = this.valueListener;
        dialog.config.titleTypeface = this.app.config.dosisTypeface;
        dialog.config.typeface = this.display.valueTypeface;
        dialog.config.title = this.app.getString(R.string.config_alert_hig_guadr_mark);
        dialog.config.maxValues = "299";
        dialog.config.minValues = "000";
        dialog.config.values = String.format("%03d", (int)this.settings.midCryTemperatureHigh);
        dialog.refresh();
        dialog.show();
    }
    /**
     * Result code 0xF902; edits midCryTemperatureMax as a three-digit whole number.
     */
    public void 	editPowerTop() {

        DigitEntryDialog dialog = new DigitEntryDialog(this.display, null);
        dialog.config.resultCode = 0xF902;
        dialog.config.listener = this.valueListener;
        dialog.config.titleTypeface = this.app.config.dosisTypeface;
        dialog.config.typeface = this.display.valueTypeface;
        dialog.config.title = this.app.getString(R.string.config_top_guadr_mark);
        dialog.config.maxValues = "299";
        dialog.config.minValues = "000";
        dialog.config.values = String.format("%03d", (int)this.settings.midCryTemperatureMax);
        dialog.refresh();
        dialog.show();
    }

    /**
     * Forwards raw touches to the display so screen-level gesture handling still sees them. A tap
     * opens the menu for the homeTopBar* values this bar is built from; the bar identifier is
     * ignored, and a long press does nothing.
     */
    SPTSimplePercentageBarView.BarListener topBarListener = new SPTSimplePercentageBarView.BarListener() {
        @Override
        public void onTouch(MotionEvent event) {
            DashboardController.this.display.onTouchEvent(event);
        }

        @Override
        public void onBarTap(int barIdentifier) {

            DashboardController.this.showBottomMenu();
        }

        @Override
        public void onBarLongPress(int barIdentifier) {

        }
    };
    /**
     * A long press opens the gauge-type picker; raw touches are forwarded to the display, as with
     * the other widgets.
     */
    SPTCryBallView.BallListener
            cryBallListener = new SPTCryBallView.BallListener() {
        @Override
        public void onLongPress() {

            DashboardController.this.showDashboardMenu();
        }

        @Override
        public void onTouch(MotionEvent event) {

            DashboardController.this.display.onTouchEvent(event);
        }
    };
    /**
     * Selecting a cell always passes its index to the cell detail page first, then brings up page
     * 2 of the flipper if it is not already showing. A long press opens the cell-voltage limits
     * menu.
     */
    SPTCellBarVoltageAniView.CellBarListener
            cellVoltageListener = new SPTCellBarVoltageAniView.CellBarListener() {
        @Override
        public void onTouch(MotionEvent event) {

            DashboardController.this.display.onTouchEvent(event);
        }

        @Override
        public void onBarSelected(int barIndex) {

            DashboardController.this.display.cellDetailPage.selectCell(barIndex);

            // When page 2 is already shown, the open animation and the title refresh are skipped
            // and only the selected cell changes.
            if (DashboardController.this.display.pageFlipper.getDisplayedChild() != 2) {
                DashboardController.this.display.pageFlipper.setInAnimation(AnimationUtils.loadAnimation(DashboardController.this.app, R.anim.spt_window_open));
                DashboardController.this.display.pageFlipper.setDisplayedChild(2);
                DashboardController.this.display.updateTitle();
            }
        }

        @Override
        public void onBarLongPress() {

            DashboardController.this.showCellVoltageMenu();
        }
    };
    /**
     * Two-level dispatch: requestCode tells which menu the pick came from, and selectIndex is the
     * item's position in the order that menu added them. Unknown codes or indexes do nothing. This
     * listener only opens further dialogs; it changes no settings and does not save.
     */
    ImageGridDialog.GridListener
            alertMenuListener = new ImageGridDialog.GridListener() {
        @Override
        public void onItemSelected(int requestCode, int selectIndex, ImageGridDialog dialog) {

            switch (requestCode) {
                case 0xF000:
                    switch (selectIndex) {
                        case 0:
                            DashboardController.this.showBottomMenu();
                            break;
                        case 1:
                            DashboardController.this.showDashboardMenu();
                            break;
                        case 2:
                            DashboardController.this.showCellVoltageMenu();
                            break;
                    }
                    break;
                case 0xF100:
                    switch (selectIndex) {
                        case 0:
                            DashboardController.this.editBottomLimit();
                            break;
                        case 1:
                            DashboardController.this.editVoltageLow();
                            break;
                        case 2:
                            DashboardController.this.editVoltageTop();
                            break;
                        case 3:
                            DashboardController.this.editCurrentHigh();
                            break;
                    }
                    break;
                case 0xF200:
                    switch (selectIndex) {
                        case 0:
                            DashboardController.this.editCellVoltageLow();
                            break;
                        case 1:
                            DashboardController.this.editCellVoltageHigh();
                            break;
                    }
                    break;
                case 0xF400:
                    switch (selectIndex) {
                        case 0:
                            DashboardController.this.editBottomAlertLow();
                            break;
                        case 1:
                            DashboardController.this.editCurrentAlert();
                            break;
                        case 2:
                            DashboardController.this.editCurrentTop();
                            break;
                    }
                    break;
                case 0xF500:
                    switch (selectIndex) {
                        case 0:
                            DashboardController.this.editSpeedHigh();
                            break;
                        case 1:
                            DashboardController.this.editSpeedTop();
                            break;
                    }
                    break;
                case 0xF600:
                    switch (selectIndex) {
                        case 0:
                            DashboardController.this.editCurrentRegenHigh();
                            break;
                        case 1:
                            DashboardController.this.editCurrentRegenTop();
                            break;
                    }
                    break;
                case 0xF700:
                    switch (selectIndex) {
                        case 0:
                            DashboardController.this.editBarHigh();
                            break;
                        case 1:
                            DashboardController.this.editTopBarLimit();
                            break;
                    }
                    break;
                case 0xF800:
                    switch (selectIndex) {
                        case 0:
                            DashboardController.this.editBarAlertHigh();
                            break;
                        case 1:
                            DashboardController.this.editBarLimitTop();
                            break;
                    }
                    break;
                case 0xF900:
                    switch (selectIndex) {
                        case 0:
                            DashboardController.this.editPowerHigh();
                            break;
                        case 1:
                            DashboardController.this.editPowerTop();
                            break;
                    }
                    break;
                case 0xFA00:
                    switch (selectIndex) {
                        case 0:
                            DashboardController.this.editTempHigh();
                            break;
                        case 1:
                            DashboardController.this.editTempTop();
                            break;
                    }
                    break;
            }
        }
    };
    /**
     * Stores the picked index as midCryViewType and reconfigures the gauge, then opens the limits
     * menu for that type's settings group. Index 0 opens the menu that edits midCrySpeed*, 1
     * midCryVoltage*, 2 midCryCurrentF*, 3 midCryCurrentR*, 4 midCryWattF*, 5 midCryWattR* and 6
     * midCryTemperature*, matching the groups updateCryBall uses for each type.
     */
    ListDialog.ItemListener 	dashboardMenuListener = new ListDialog.ItemListener() {
        @Override
        public void onItemSelected(int requestCode, int selectIndex, ListDialog dialog) {

            if (requestCode == 0xF301) {
                DashboardController.this.settings.midCryViewType = selectIndex;
                // Reconfiguring before the follow-up menu opens means the gauge already shows the
                // new type while its limits are being edited.
                DashboardController.this.updateCryBall();

                switch (selectIndex) {
                    case 0:
                        DashboardController.this.showTempMenu();
                        break;
                    case 1:
                        DashboardController.this.showCurrentMenu();
                        break;
                    case 2:
                        DashboardController.this.showSpeedMenu();
                        break;
                    case 3:
                        DashboardController.this.showRegenMenu();
                        break;
                    case 4:
                        DashboardController.this.showBarMenu();
                        break;
                    case 5:
                        DashboardController.this.showPowerMenu();
                        break;
                    case 6:
                        DashboardController.this.showTopBarMenu();
                        break;
                }
            }
            // Runs for every callback, including one with a different request code, so the new
            // view type is saved even if the follow-up menu is dismissed.
            DashboardController.this.settings.save();
        }
    };
    /**
     * Parses the entered text as a float, writes it to the settings field chosen by resultCode,
     * rebuilds the widget that uses that field and then saves. Example: "03,50" becomes "03.50",
     * which parses to 3.5; with code 0xF103 that sets homeTopBarLow to 3.5 and runs updateTopBar.
     * Text that still fails to parse throws before anything is written or saved. An unknown code
     * writes nothing but still saves.
     */
    DigitEntryDialog.ResultListener valueListener = new DigitEntryDialog.ResultListener() {
        @Override
        public void onResult(int resultCode, String value, DigitEntryDialog dialog) {

            // Integer-only fields arrive as text such as "1500" and are stored as 1500.0.
            float f = Float.valueOf(DashboardController.this.normalizeDecimal(value));

            switch (resultCode) {
                // Codes 0xF1xx rebuild the top bar and 0xF2xx the cell bar; all other codes
                // rebuild the gauge. updateCryBall reads only the group for the current
                // midCryViewType, so a new limit for another group is stored but does not change
                // the gauge until that type is selected.
                case 0xF101:
                    DashboardController.this.settings.homeTopBarMax = f;
                    DashboardController.this.updateTopBar();
                    break;

                case 0xF102:
                    DashboardController.this.settings.homeTopBarHigh = f;
                    DashboardController.this.updateTopBar();
                    break;

                case 0xF103:
                    DashboardController.this.settings.homeTopBarLow = f;
                    DashboardController.this.updateTopBar();
                    break;

                case 0xF104:
                    DashboardController.this.settings.homeTopBarMin = f;
                    DashboardController.this.updateTopBar();
                    break;

                case 0xF202:
                    DashboardController.this.settings.homeCellHigh = f;
                    DashboardController.this.updateCellBar();
                    break;

                case 0xF203:
                    DashboardController.this.settings.homeCellLow = f;
                    DashboardController.this.updateCellBar();
                    break;

                case 0xF401:
                    DashboardController.this.settings.midCryVoltageMin = f;
                    DashboardController.this.updateCryBall();
                    break;

                case 0xF402:
                    DashboardController.this.settings.midCryVoltageHigh = f;
                    DashboardController.this.updateCryBall();
                    break;

                case 0xF403:
                    DashboardController.this.settings.midCryVoltageMax = f;
                    DashboardController.this.updateCryBall();
                    break;

                case 0xF501:
                    DashboardController.this.settings.midCryCurrentFHigh = f;
                    DashboardController.this.updateCryBall();
                    break;

                case 0xF502:
                    DashboardController.this.settings.midCryCurrentFMax = f;
                    DashboardController.this.updateCryBall();
                    break;

                case 0xF601:
                    DashboardController.this.settings.midCryCurrentRHigh = f;
                    DashboardController.this.updateCryBall();
                    break;

                case 0xF602:
                    DashboardController.this.settings.midCryCurrentRMax = f;
                    DashboardController.this.updateCryBall();
                    break;

                case 0xF701:
                    DashboardController.this.settings.midCryWattFHigh = f;
                    DashboardController.this.updateCryBall();
                    break;

                case 0xF702:
                    DashboardController.this.settings.midCryWattFMax = f;
                    DashboardController.this.updateCryBall();
                    break;

                case 0xF801:
                    DashboardController.this.settings.midCryWattRHigh = f;
                    DashboardController.this.updateCryBall();
                    break;

                case 0xF802:
                    DashboardController.this.settings.midCryWattRMax = f;
                    DashboardController.this.updateCryBall();
                    break;

                case 0xF901:
                    DashboardController.this.settings.midCryTemperatureHigh = f;
                    DashboardController.this.updateCryBall();
                    break;

                case 0xF902:
                    DashboardController.this.settings.midCryTemperatureMax = f;
                    DashboardController.this.updateCryBall();
                    break;

                case 0xFA01:
                    DashboardController.this.settings.midCrySpeedHigh = f;
                    DashboardController.this.updateCryBall();
                    break;

                case 0xFA02:
                    DashboardController.this.settings.midCrySpeedMax = f;
                    DashboardController.this.updateCryBall();
                    break;
            }
            // Saved once, after the switch, so every accepted entry is written out together with
            // its widget update.
            DashboardController.this.settings.save();
        }
    };
}
