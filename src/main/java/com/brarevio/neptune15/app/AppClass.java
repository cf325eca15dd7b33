package com.brarevio.neptune15.app;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.brarevio.neptune15.R;
import com.brarevio.neptune15.display.CHGBALDisplay;
import com.brarevio.neptune15.firmware.FirmwareDeviceInfoDisplay;

import java.util.ArrayList;
import java.util.Locale;

import app.alert.PacketDecoder;
import app.alert.PacketEncoder;
import app.ble.BleSender;
import connection.ConnectionState;
import app.dialog.ListDialog;
import notify.NotificationHelper;
import protocol.ProtocolSession;
import app.register.DeviceStatus;
import app.register.AppSettings;
import app.register.DeviceState;
import app.register.RegisterController;
import app.register.TickThread;
import sptble.SptBleLink;
import app.storage.StoragePaths;
import app.util.DateTimeState;

// AppClass — Application class
    public class AppClass extends Application{        
        
        // ====================================================================
        // Services / subsystems
        // ====================================================================
        public SptBleLink bleLink = null;
        /**
         * Every service field stays null until initServices runs from message 16, so nothing that
         * reads them may run before that message is handled.
         */
        public AppSettings config = null;
        public DeviceStatus bleStatus = null;
        public StoragePaths storagePaths = null;
        public DeviceState dataHolder = null;
        public TickThread tickThread = null;
        public ConnectionState bleManager = null;
        public BleSender protocol = null;
        public ProtocolSession clock = null;
        public RegisterController notifier = null;
        public NotificationHelper notificationHelper = null;
    
        // ====================================================================
        // Global message/event routing
        // ====================================================================
    
        // Handler provided by upper layer (usually Activity) to receive broadcast events
        public Handler uiHandler = null;
    
        // Foreground/top activities (used by dialogs / page transitions)
        public Activity foregroundActivity = null;
        /**
         * The device selection dialog is parented to topActivity, while pages are started from
         * foregroundActivity. Each is checked for null before use.
         */
        public Activity topActivity = null;
    
        // Global "ready" flag
        public boolean ready = true;
    
        // ====================================================================
        // Misc / interaction helpers
        // ====================================================================
    
        // A dialog to list scanned devices for user selection
        public ListDialog deviceDialog = null;
    
      
        DateTimeState callbacks = new DateTimeState();
    
        // Notification channel id
        public String notifyChannelId = "neptune_channel_id";
    
        // ====================================================================
        // UI callbacks
        // ====================================================================
        ListDialog.ItemListener deviceSelectListener = new ListDialog.ItemListener(){

            // Called by the "device list dialog" when user selects a device.
            @Override
            public void onItemSelected(int dialogId, int itemIndex, ListDialog theDialog){
                // itemIndex maps straight back into deviceStore.devices because showDeviceDialog
                // lists the names in that same order.
                bleManager.connect(bleManager.deviceStore.devices.get(itemIndex));
            }
        };
    
       
        // ====================================================================
        // Handler thread
        // ====================================================================
    
        // Main application handler. It dispatches messages into the app
        // protocol layer and forwards them to uiHandler if provided.
        public Handler messageHandler = new Handler() {

            // This Handler is created while the Application is constructed on the main thread, so
            // it binds to the main looper and every case below runs on the UI thread.
            public void handleMessage(Message msg) {
                switch(msg.what){

                    // Every other case dereferences the services built here, so they assume this
                    // message has already been handled.
                    case 16:
                        // Finish app bootstrap after the delayed startup message
                    	initServices();
                        break;
    
                    case 17:
                        // Request to open the firmware/device info page
                    	openFirmwareInfo();
                        break;
    
                    case 21761:
                        switch(msg.arg1){

                        // Unlike 52, this case also requires bleManager.state 3. An empty
                        // btAddress means no device is pinned, so the user has to pick one.
                        case 51:
                            // If we have devices and no current address, open selection dialog
                            if ((bleManager.state==3) && (bleManager.deviceStore.devices.size()>0) && ((config.btAddress.equals(""))))
                                showDeviceDialog();
                            break;

                        case 52:
                            // If no address is pinned, show selection dialog
                            if ((bleManager.deviceStore.devices.size()>0) && (config.btAddress.equals("")))
                                showDeviceDialog();
                            break;

                        case 71:
                            // Activate BLE subsystem
                            bleManager.setActive(true);
                            break;

                        // The check is started before packet 16 is queued. Case 90 undoes it with
                        // stopCheck.
                        case 72:
                            protocol.startCheck();
                            protocol.addPacket(16);
                            break;

                        case 90:
                            protocol.stopCheck();
                            break;

                        // msg.obj must be a byte[]; any other type throws ClassCastException here.
                        case 100:
                            // Forward packet bytes into protocol parser/queue
                            protocol.appendBytes((byte[]) msg.obj);
                            break;
                        }
                        break;
                                        
                    case 25856:
                        if (msg.arg1 == 82){
                            bleManager.setActive(true);
                        }
                        break;
    
                    case 26112:
                        switch(msg.arg1){

                        case 16:
                            // Open the firmware info page if the reader is ready
                            if (dataHolder.cryptoCore.packedClock.isSpecialValue())
                                openFirmwareInfo();
                            break;

                        case 17:
                            notifier.refresh();
                            break;
                        }
                        break;
                }
                // Jump得其動作外、一律公告給UI知道
                forwardMessage(msg);
            }
        };     
        
        // ====================================================================
        // App lifecycle
        // ====================================================================
    
    	// Constructor: start a delayed message to trigger further initialization.
    	public AppClass() {
            // The base Context is not attached while the constructor runs. Services that take this
            // are therefore built later from message 16, about 300 ms after construction.
            messageHandler.sendEmptyMessageDelayed(16, 300);
        }
    	
        // Stop services and release resources
        public void stopServices(){
            // Stop BLE
        	bleManager.disconnect();
            // Stop thread
    		tickThread.waitForStop();
    		// This assumes initServices has run. The BLE link is dropped before waiting for the
    		// tick thread to stop.
    		notificationHelper.stop();
        }
    
    	// Initialize all service objects and start communication thread.
    	public void initServices(){        
    		// Order matters: config must exist before ConnectionState reads btAddress, and
    		// bleManager must exist before BleSender receives it.
    		config = new AppSettings(this);
    		storagePaths = new StoragePaths(this);
            dataHolder = new DeviceState(this);
            bleStatus = new DeviceStatus(this);
    		bleManager = new ConnectionState(this, messageHandler, config.btAddress);
            protocol = new BleSender(messageHandler, bleManager, new PacketEncoder(this), new PacketDecoder(this));
            protocol.pendingId = 32;
    		clock = new ProtocolSession();
            notifier = new RegisterController(this);
            notificationHelper = new NotificationHelper(this);
            // The tick thread is created and started last, after every other service it is handed
            // through this is in place.
            tickThread = new TickThread(this, messageHandler);
    		tickThread.start();
            bleLink = new SptBleLink("SPTBTBLE");
    	}
        
        // ====================================================================
        // UI/message forwarding
        // ====================================================================
    
        // Forward a Message to uiHandler (if present).
    	// We copy key fields and re-emit as a new message.
    	public void forwardMessage(Message source){
    		// A new Message is obtained because source is still being dispatched and cannot be
    		// enqueued again. Only what, arg1, arg2 and obj carry over. obj is the same reference,
    		// and any data Bundle is dropped.
    		if (uiHandler != null)
    		    uiHandler.obtainMessage(source.what, source.arg1, source.arg2, source.obj).sendToTarget();
    	}
    	       
    
        // ====================================================================
        // Dialog helpers
        // ====================================================================
    
        // Show a dialog listing discovered devices.
    	public void showDeviceDialog(){
    		// Guard against null activity
            if (topActivity==null) return;
            
            // Guard against empty device store
            if (bleManager.deviceStore.devices.size()==0) return;
            
            // Convert device list into string list for ListDialog
            ArrayList<String> list = new ArrayList<String>();
    		// Names are added in device order so the index reported to deviceSelectListener
    		// matches deviceStore.devices.
    		for(int i=0; i < bleManager.deviceStore.devices.size(); i++){
    			list.add(bleManager.deviceStore.devices.get(i).getName()); 
    		}
    		
            // Destroy previous dialog instance (if any)
            if (deviceDialog != null){
                // Any earlier dialog is cancelled first, so only one device list is ever on
                // screen.
                if (deviceDialog.isShowing())
                    deviceDialog.cancel();
                deviceDialog = null;
            }
            
            // Show the list dialog
            deviceDialog = new ListDialog(
                topActivity, 
                61696,
                deviceSelectListener,
                list,
                getString(R.string.str_ble_select_device).toUpperCase(Locale.ENGLISH),
                0, null);
            deviceDialog.show();
    	}    
    	
        // Open a page activity using Intent.
    	public void openPage(Class<?> intentClass){
            if (foregroundActivity != null){
                Intent newActivity = new Intent(foregroundActivity, intentClass);  
                foregroundActivity.startActivity(newActivity);
            }
    	}
        
    	// Open the firmware/device info page, or retry if activity is not ready.
        public void openFirmwareInfo(){
            // This retries every 250 ms via message 17 until a foreground activity exists. There
            // is no retry limit.
            if (foregroundActivity == null)
                messageHandler.sendEmptyMessageDelayed(17, 250);
            else {
                Intent newActivity = new Intent(foregroundActivity, FirmwareDeviceInfoDisplay.class);  
                foregroundActivity.startActivity(newActivity);
            }
        }
        
        public void showNotification(String title, String message){
            // Notifications are posted only in state 6, the same state the log pages require
            // before importing.
            if (bleManager.state == 6){
                notificationHelper.postNotification(title, message, R.drawable.ic_notify_small, R.drawable.ic_notify_big, CHGBALDisplay.class);
            }        
        }
    }
