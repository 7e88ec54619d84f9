/*
 * Shows a fixed list of public service phone numbers through SimpleTreeMapAdapter, sorted by name.
 * A tap first checks that the device can make calls, then strips formatting from the number and
 * asks for confirmation. On OK it places the call with ACTION_CALL, or, if the CALL_PHONE
 * permission is not yet granted, asks for it instead, so that tap places no call.
 */
package br.gov.sp.barueri.AppBarueri;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.TreeMap;

public class TelefonesUteisActivity extends ListActivity {

    /**
     * Inside the dialog listeners this refers to the listener, so the activity is kept here for
     * the permission calls.
     */
    private final Activity thisActivity = this;

    // Called when the activity is first created.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_telefones_uteis);

        // Phone numbers shown in the list.
        TreeMap<String, String> telefones = new TreeMap<>();
        // Names are the TreeMap keys, so a repeated name would overwrite its first number; the
        // trailing space in the second entry of a name keeps both rows while looking the same.
        telefones.put("Guarda Civil Municipal", "4198-3205");
        telefones.put("Guarda Civil Municipal ", "153");
        telefones.put("Conselho Tutelar", "4198-5344");
        telefones.put("Saúde", "192");
        telefones.put("Corpo de Bombeiros", "193");
        telefones.put("Defesa Civil de Barueri", "199");
        telefones.put("Polícia Militar", "190");
        telefones.put("Disque Ouvidoria Geral", "0800 77 00 123");
        telefones.put("Disque Dengue", "0800 77 17 207");
        telefones.put("SOS Verde (Crimes Ambientais)", "0800 771 9919");
        telefones.put("Disque Denúncia", "181");
        telefones.put("Câmara Municipal de Barueri", "4199-7900");
        telefones.put("Ganha Tempo", "4199-1333");
        telefones.put("FIEB", "2078-7810");
        telefones.put("IPRESB", "4198-4232");
        telefones.put("Delegacia de Defesa da Mulher", "4198-0522");
        telefones.put("Delegacia de Defesa da Mulher ", "4198-3145");

        SimpleTreeMapAdapter adapter = new SimpleTreeMapAdapter(this, R.layout.telefones_listview_item_row, telefones);

        setListAdapter(adapter);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // check if device can make phone calls
        if (!getBaseContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.setTitle("Erro");
            dialog.setMessage("Seu aparelho nao permite ligações");
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            dialog.show();
        }
        else {

            // The holder placed in the tag by SimpleTreeMapAdapter; its subtitle is the number
            // shown in the row.
            SimpleTreeMapAdapter.TelefonesHolder holder = (SimpleTreeMapAdapter.TelefonesHolder) v.getTag();

            String telefone = holder.txtSubTitle.getText().toString();

            // Removes brackets, spaces and hyphens, so for example "0800 77 00 123" becomes
            // "08007700123" and the URI is "tel:08007700123".
            telefone = telefone.replace("(", "");
            telefone = telefone.replace(")", "");
            telefone = telefone.replace(" ", "");
            telefone = telefone.replace("-", "");

            final String telefoneLigar = "tel:" + telefone;

            AlertDialog confirmacao = new AlertDialog.Builder(this).create();
            confirmacao.setTitle("Confirma Ligação?");

            confirmacao.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            confirmacao.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    Intent callintent = new Intent(Intent.ACTION_CALL);

                    callintent.setData(Uri.parse(telefoneLigar));

                    // Without the permission it is requested with request code 0 and the call is
                    // not made on this tap.
                    if (ContextCompat.checkSelfPermission(thisActivity,
                            Manifest.permission.CALL_PHONE)

                            != PackageManager.PERMISSION_GRANTED) {

                        ActivityCompat.requestPermissions(thisActivity,
                                new String[]{Manifest.permission.CALL_PHONE},
                                0);
                    }
                    else {

                        startActivity(callintent);
                    }
                }
            });

            confirmacao.show();
        }
    }
}
