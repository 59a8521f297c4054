/*
 * Binds a list of ExtendedLocation alerts into swipeable RecyclerView rows and handles the actions
 * on each row. onBindViewHolder fills a row's text, icon and distance colour. It wires the confirm
 * and liber buttons through verifyButtons and the delete button through deletePin, while the view
 * holder wires the two share buttons once. Confirm, liber and delete requests go to RadarAlertAPI
 * on AsyncTask background threads, and their results are handled on the main thread: reloading
 * alerts, removing a marker and row, or showing a message. The list, the isConfirmed flag and
 * status_code are shared by all rows, and the context must be a MainActivity for the login,
 * reload, marker and share paths.
 */
package com.telvarix.radaralert.Adapters;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.telvarix.radaralert.R;
import com.telvarix.radaralert.activityes.MainActivity;
import com.telvarix.radaralert.database.RadarAlertAPI;
import com.telvarix.radaralert.database.models.AlterPin;
import com.telvarix.radaralert.database.models.ExtendedLocation;
import com.telvarix.radaralert.dialogs.DialogAlert;
import com.telvarix.radaralert.utils.AlertType;
import com.telvarix.radaralert.utils.Functions;
import com.telvarix.radaralert.utils.Settings;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class LocationsAdapter extends RecyclerSwipeAdapter<LocationsAdapter.SimpleViewHolder> {

    /**
     * Cast to MainActivity for login, reload, marker removal and sharing, so the adapter must be
     * built with that activity.
     */
    private Context mContext;
    /**
     * Read by adapter position in every bind, click and task. setNewList replaces it and deletePin
     * shrinks it.
     */
    private ArrayList<ExtendedLocation> mList;
    private OnItemClickListener mItemClickListener;
    /**
     * Written by the background half of confirmLiberPin and read in its onPostExecute; null there
     * is treated as a connection failure.
     */
    private AlterPin status_code;
    /**
     * One flag for the whole adapter, so a confirm or liber sent from any row blocks every row
     * until the delayed runnable in verifyButtons clears it.
     */
    private boolean isConfirmed = false;

    public LocationsAdapter(Context context, ArrayList<ExtendedLocation> listLoc) {
        this.mContext = context;
        this.mList = listLoc;
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.locations_adapter,
                parent, false);
        return new SimpleViewHolder(v);
    }

    /**
     * No notify call is made here, so the caller must trigger one for the RecyclerView to show the
     * new list.
     */
    public void setNewList(ArrayList<ExtendedLocation> arrayList) {
        mList = arrayList;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onBindViewHolder(final SimpleViewHolder viewHolder, final int position) {
        // Each item supplies the id of its own view inside the row, which becomes the panel
        // dragged out from the right edge.
        viewHolder.swLayout.addDrag(SwipeLayout.DragEdge.Right, viewHolder.swLayout.findViewById(mList.get(position).getSwipeLayoutId()));

        viewHolder.typeAlert.setText(mList.get(position).getName());
        viewHolder.imgTypeAlert.setImageResource(mList.get(position).getImageAlertId());

        viewHolder.streetAlert.setText(mList.get(position).getStreet());
        viewHolder.kmAlert.setText(String.valueOf(mList.get(position).getDistance()));
        ((LinearLayout) viewHolder.kmAlert.getParent()).setBackgroundDrawable(ContextCompat.getDrawable(mContext, mList.get(position).getDistanceColorId()));
        // Type 1 for the confirm button and 0 for the liber button, passed unchanged to
        // confDelPin.
        verifyButtons(viewHolder.confirmBtn, position, viewHolder, 1);
        verifyButtons(viewHolder.liberBtn, position, viewHolder, 0);

        // Can be null for alerts a day or more old or with an unparsable time; see confirmedAgo.
        viewHolder.hourAlert.setText(confirmedAgo(position));

        // Re-enabled on every bind because a click disables it, and deletePin's failure path
        // rebinds the row to restore it.
        viewHolder.xBtn.setEnabled(true);
        viewHolder.xBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewHolder.xBtn.setEnabled(false);
                // Uses the position captured at bind time; deletePin's notifyItemRangeChanged
                // rebinds later rows so their captured positions follow a removal.
                deletePin(position);
            }
        });
        // Lets the swipe library's item manager restore this row's open or closed state by
        // position.
        mItemManger.bindView(viewHolder.itemView, position);
    }

    /**
     * Keeps the layout disabled while it starts opening or is dragged, and enables it again once
     * it is open, starting to close, closed or released.
     */
    private void eventsWhenSwiping(final SwipeLayout swLayout) {
        swLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
            @Override
            public void onStartOpen(SwipeLayout layout) {
                swLayout.setEnabled(false);
            }

            @Override
            public void onOpen(SwipeLayout layout) {
                swLayout.setEnabled(true);
            }

            @Override
            public void onStartClose(SwipeLayout layout) {
                swLayout.setClickToClose(true);
                swLayout.setEnabled(true);
            }

            @Override
            public void onClose(SwipeLayout layout) {
                swLayout.setClickToClose(true);
                swLayout.cancelLongPress();
                swLayout.setLongClickable(false);
                swLayout.setEnabled(true);
            }

            @Override
            public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
                swLayout.setEnabled(false);
            }

            @Override
            public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
                // Reuses the start-close handling before re-enabling the layout.
                onStartClose(layout);
                swLayout.clearAnimation();
                swLayout.setClickToClose(true);
                swLayout.setEnabled(true);
            }

        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same swipe layout id, which the item manager looks up in bindView.
        return R.id.swipe;
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    public class SimpleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView typeAlert;
        private SwipeLayout swLayout;
        private ImageView imgTypeAlert;
        private TextView streetAlert;
        private TextView kmAlert;
        private TextView hourAlert;
        private Button fbBtn;
        private Button fbBtn2;
        private Button confirmBtn;
        private Button liberBtn;
        private Button xBtn;
        private boolean checkOnClick = true;

        public SimpleViewHolder(View v) {
            super(v);

            swLayout = (SwipeLayout) v.findViewById(R.id.swipe);
            typeAlert = (TextView) v.findViewById(R.id.typeAlert);
            streetAlert = (TextView) v.findViewById(R.id.streetAlert);
            kmAlert = (TextView) v.findViewById(R.id.kmAlert);
            hourAlert = (TextView) v.findViewById(R.id.dateAlert);
            imgTypeAlert = (ImageView) v.findViewById(R.id.imgV);

            fbBtn = (Button) v.findViewById(R.id.fbBtn);
            fbBtn2 = (Button) v.findViewById(R.id.fbBtn2);

            confirmBtn = (Button) v.findViewById(R.id.confirmBtn);
            liberBtn = (Button) v.findViewById(R.id.liberBtn);
            xBtn = (Button) v.findViewById(R.id.xBtn);

            // PullOut slides the hidden panel in next to the surface instead of revealing it
            // underneath.
            swLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
            eventsWhenSwiping(swLayout);
            fbBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareFb();
                }
            });
            fbBtn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareFb();
                }
            });

            // checkOnClick is true here, so the whole row stays clickable.
            v.setOnClickListener(this);
            v.setEnabled(checkOnClick);
        }


        @Override
        public void onClick(View v) {

            if (mItemClickListener != null) {
                // getAdapterPosition is negative while a row is being removed, so those clicks are
                // dropped.
                if (getAdapterPosition() >= 0 && getAdapterPosition() <= mList.size()) {
                    mItemClickListener.onItemClick(v, getAdapterPosition());
                }
            }
        }

    }


    // Setter
    public void SetOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;

    }

    /**
     * Attaches the click logic for a confirm (type 1) or liber (type 0) button at pos, with four
     * outcomes: login dialog, sending the request, or one of three refusal dialogs.
     */
    public void verifyButtons(Button btn, final int pos, final SimpleViewHolder vHolder, final int type) {

        // Captured at bind time, so a click tests the distance shown when the row was bound.
        final double km = mList.get(pos).getDistance();
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

                // Without a login nothing is sent and the swipe panel is not closed.
                if (Settings.s.isLoggedIn() == false) {
                    ((MainActivity) mContext).dialogLogin();
                } else {
                    vHolder.confirmBtn.setClickable(false);
                    // Only nearby events can be confirmed; further confirmations are blocked for two minutes
                    if (km < 2.1 ) {

                        if (isConfirmed == false) {
                            if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                                confirmLiberPin(type, pos);
                                isConfirmed = true;
                                // Created inside a click, so the runnable is posted to the main
                                // thread and can touch the button and flag.
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        vHolder.confirmBtn.setClickable(true);

                                        isConfirmed = false;
                                    }

                                }, 120000);
                            } else {
                                dialogAlert("Este necesara conectarea GPS-ului!",false);
                            }
                        } else {
                            dialogAlert("Trebuie sa mai astepti pentru a confirma acest eveniment rutier!",false);
                        }

                    } else {
                        dialogAlert("Nu esti in raza de acoperire pentru a comfirma evenimentul!",false);
                    }
                    // Runs on every logged-in branch, sent or refused, closing the row's swipe
                    // panel.
                    mItemManger.closeItem(pos);
                }
            }
        });
    }

    /**
     * Sends a confirm or liber request for the item at pos and, on any non-null result, has
     * MainActivity reload alerts of AlertType.CURRENT_TYPE.
     */
    public void confirmLiberPin(final int type, final int pos) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // The item is read by position on the background thread, so it is the one at pos
                // when the task runs.
                status_code = new RadarAlertAPI(mContext).confDelPin(type, mList.get(pos).getId());
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // Null means the API call produced no result, shown as a connection toast.
                if (status_code == null) {
                    Toast.makeText(mContext, "Verifica-ti conexiunea la internet!", Toast.LENGTH_LONG).show();
                } else {
                    ((MainActivity) mContext).loadAlerts(AlertType.CURRENT_TYPE);
                }

            }
        }.execute();
    }

    /**
     * Checks the network first, then the login, and only then opens the share dialog for a link,
     * so either failure shows a toast or the login dialog instead.
     */
    public void shareFb() {
        if (Functions.isNetworkAvailable(mContext)) {
            if (Settings.s.isLoggedIn() == false) {
                ((MainActivity) mContext).dialogLogin();
            } else {
                ShareDialog shareDialog = new ShareDialog(((MainActivity) mContext));

                ShareLinkContent linkContent = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse("https://www.app-site.example")).build();
                shareDialog.show(linkContent);


            }
        } else {
            Toast.makeText(mContext, "Verifica-ti conexiunea la internet!", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Deletes the item at pos on the server and, on success, removes its map marker and its row.
     */
    public void deletePin(final int pos) {
        // The row is found again when the answer comes, since other deletes may have moved it.
        final ExtendedLocation item = mList.get(pos);
        new AsyncTask<Void, Void, Void>() {
            private String delStatus;

            @Override
            protected Void doInBackground(Void... voids) {
                delStatus = new RadarAlertAPI(mContext).delPin(item.getId());
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Looked up before checking the result so both branches can skip the row when it
                // is no longer in the list.
                int at = mList.indexOf(item);

                if (delStatus != null) {
                    ((MainActivity) mContext).removeMarker(item.getId());
                    if (at >= 0) {
                        mList.remove(at);
                        notifyItemRemoved(at);
                        // Rebinds the rows after the removed one so their click listeners capture
                        // their new positions.
                        notifyItemRangeChanged(at, mList.size());
                    }
                    // Closes every open swipe panel so none stays open at a position that now
                    // holds another item.
                    mItemManger.closeAllItems();
                } else {
                    dialogAlert("Nu s-a putut sterge evenimentul.Verifica conexiunea la internet!",false);
                    // Rebinding enables the row's delete button again.
                    if (at >= 0) {
                        notifyItemChanged(at);
                    }
                }
            }
        }.execute();

    }

    /**
     * Turns the item's time string, in yyyy-MM-dd HH:mm:ss form, into text for how long ago it
     * was, using the device's current time and default time zone.
     */
    public String confirmedAgo(final int position) {
        String diffStr = null;
        try {

            SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar cal = Calendar.getInstance();
            String dateStop = mList.get(position).getTime();
            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(dt.parse(dateStop));

            long diff = cal.getTimeInMillis() - cal2.getTimeInMillis(); //result in millis

            // Example: a difference of 7,500,000 ms gives minutes 125 % 60 = 5, hours 2 % 24 = 2
            // and days 0, so the text is the ConfirmedNou string, 2 and the Hour string.
            long minutes = diff / (60 * 1000) % 60; //Minutes
            long hours = diff / (60 * 60 * 1000) % 24;
            // With days of 1 or more no branch sets diffStr, so the method returns null; 25 hours
            // gives days 1.
            long days = diff / (24 * 60 * 60 * 1000);
            // Less than a day ago
            if (days == 0) {
                // Less than an hour ago
                if (hours == 0) {
                    // At most one minute ago
                    if (minutes <= 1) {
                        diffStr = mContext.getString(R.string.OneMinute);
                    } else {
                        diffStr = mContext.getString(R.string.ConfirmedNou) + " " + minutes + " " + mContext.getString(R.string.Minute);
                    }
                } else {
                    // One hour or more ago
                    if (hours == 1) {
                        diffStr = mContext.getString(R.string.oneHour);
                    } else {
                        diffStr = mContext.getString(R.string.ConfirmedNou) + " " + hours + " " + mContext.getString(R.string.Hour);
                    }

                }

            }
        } catch (Exception e) {
            // A parse failure also leaves diffStr null.
            e.printStackTrace();
        }
        return diffStr;

    }

    /**
     * Shows a DialogAlert with the given text whose positive button only cancels it.
     */
    public void dialogAlert(String text,boolean isCanceled) {
        final DialogAlert dialog = new DialogAlert(mContext, text, isCanceled);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();

        // Set after show, on the dialog's window, so the dialog's own layout draws over a
        // transparent background.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getBtnPozitive().setText(R.string.btnCancelok);
        dialog.getBtnPozitive().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

}
