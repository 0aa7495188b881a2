/*
 * Lets the user pick one Bluetooth device from a list and reports the choice through a TListener.
 * listdevices feeds the DeviceAdapter and carries the selection flags, while bluList supplies the
 * BluetoothDevice returned on confirm. Both lists must therefore hold matching entries at the same
 * indices. Only the two buttons can close the dialog.
 */
package com.ellatec.dialog;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.bangqu.utils.ToastUtil;
import com.ellatec.R;
import com.ellatec.adapter.DeviceAdapter;
import com.ellatec.bean.DeviceBean;
import com.ellatec.listener.TListener;

import java.util.ArrayList;
import java.util.List;

public class DeviceDialog extends Dialog {

    private ListView lvDevices;

    private Button btnCancel;

    private Button btnOk;

    private DeviceBean deviceBean;

    List<DeviceBean> listdevices = new ArrayList<>();
    List<BluetoothDevice> bluList = new ArrayList<>();

    private DeviceAdapter deviceAdapter;

    TListener tListener;
    /**
     * Index of the tapped row; -1 means nothing has been chosen yet.
     */
    int devicepostion = -1;

    Context context;


    private void assignViews(View viewRoot) {
        lvDevices = (ListView) viewRoot.findViewById(R.id.lvDevices);
        btnCancel = (Button) viewRoot.findViewById(R.id.btnCancel);
        btnOk = (Button) viewRoot.findViewById(R.id.btnOk);
    }


    public DeviceDialog(Context context, List<DeviceBean> list, TListener tListener,
                        List<BluetoothDevice> blulist) {
        super(context, R.style.loadingDialog);
        this.context = context;
        this.listdevices = list;
        this.tListener = tListener;
        this.bluList = blulist;


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = View.inflate(context, R.layout.dialog_choosedevice, null);
        assignViews(view);
        setContentView(view);
        setCancelable(false);
        setCanceledOnTouchOutside(false);


        // The adapter shares listdevices, so the flag changes made in the click handler appear
        // after notifyDataSetChanged.
        deviceAdapter = new DeviceAdapter(listdevices, context);

        lvDevices.setAdapter(deviceAdapter);
        lvDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                devicepostion = position;
                // Sets choosebool on the tapped row and clears it on every other row, so at most
                // one device is marked.
                for (int j = 0; j < listdevices.size(); j++) {
                    if (j == position) {
                        listdevices.get(j).choosebool = true;
                    } else {
                        listdevices.get(j).choosebool = false;
                    }
                }
                deviceAdapter.notifyDataSetChanged();
            }
        });


        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tListener != null) {
                    // Cancel still calls back, with code 1 and a null device, so the caller can
                    // tell a cancel from a choice by the null.
                    tListener.tListener(1,  null);
                }
                dismiss();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tListener != null) {
                    // With no row chosen, a toast appears and the dialog stays open. This check
                    // runs only when a listener is set, so without one OK just dismisses.
                    if (devicepostion==-1){
                        ToastUtil.showInt(context,"请选择绑定设备");
                        return;
                    }
                      // The row position indexes bluList directly, so bluList must have an entry
                      // for every position shown from listdevices.
                      tListener.tListener(1, bluList.get(devicepostion));
                }
                dismiss();
            }
        });
    }
}
