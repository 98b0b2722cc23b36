/*
 * Shows a team roster as a cover flow of headshots. onCreate wires the views and adapter, then
 * getRoster asks DataAccess for the data with this activity as callback. onDataReady stores the
 * rows in the shared items field and posts dataReady through handler, which fills the adapter and
 * swaps the progress view for the bottom bar. Selecting a cover shows that athlete's name and
 * number, tapping opens SportsAthleteDetail, and a long press opens ImageDetail with the headshot.
 */
package com.zalralor.app_3276.sports;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.app_3276.ImageDetail;
import com.zalralor.app_3276.R;
import com.zalralor.constants.IntentExtras;
import com.zalralor.coverflow.AbstractSimpleCoverflowActivity;
import com.zalralor.coverflow.CoverFlow;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.events.OnItemSelectedAdapter;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.useractions.MoroActionListener;
import com.zalralor.views.ProgressView;

public class Roster extends AbstractSimpleCoverflowActivity {
	public static final String TAG = Roster.class.getName();

    private RosterCoverFlowAdapter listAdapter;
    private AthleteModel dataModel;
    private RelativeLayout bottomBar;
    private TextView coverflowNumber;

    /**
     * Runs through handler, so the adapter and view updates happen on the handler's thread, not on
     * the data callback's thread.
     */
    private Runnable dataReady = new Runnable() {
    	public void run() {
    		listAdapter.setItems(items);
    		
    		progress.setVisibility(View.GONE);
    		bottomBar.setVisibility(View.VISIBLE);
    	}
    };

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.roster_coverflow);
        configActionBar();
        
        listAdapter = new RosterCoverFlowAdapter(this);
        
        coverFlow = (CoverFlow) findViewById(R.id.coverflow);
        ViewBuilder.coverFlow(coverFlow, listAdapter, 
        		new OnRosterItemClick(), new OnRosterItemSelected());
        
        coverFlow.setSpacing(Utils.pix(-50));
        // Makes a long press on the cover flow call onCreateContextMenu.
        registerForContextMenu(coverFlow);
        
        coverflowTitle = (TextView) findViewById(R.id.title);
		ViewBuilder.coverFlowTitleText(coverflowTitle);

		coverflowNumber = (TextView) findViewById(R.id.number);
		ViewBuilder.coverFlowTitleText(coverflowNumber);
	
		progress = (ProgressView) findViewById(R.id.progress_component_large);

        bottomBar = (RelativeLayout) findViewById(R.id.bottombar);
        bottomBar.setBackgroundResource(R.drawable.mrs_footerbar);
		
  		// Called last because getRoster hides bottomBar, which must already be found.
  		getRoster();
	}

	private void getRoster() {
		// The bottom bar stays hidden until dataReady shows it after the rows arrive.
		bottomBar.setVisibility(View.GONE);
		
		serviceUrl = confMan.getRosterUrl(categoryId);
        DataAccess.newInstance().getData(serviceUrl, "Roster", this);				
	}
	
	@Override
	protected String getImageKey() {
		return getString(R.string.K_HEADSHOT);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// The cover flow's selected item id is used directly as an index into items.
		int selected = (int) coverFlow.getSelectedItemId();

		DataRow row = items.get(selected);
		Intent intent = new Intent(context, ImageDetail.class);

		// The thumbnail is the headshot value, looked up through getImageKey; the id extra is sent
		// as an empty string.
		intent.putExtra(IntentExtras.get("thumbnail"), row.getValue(getImageKey()));
		intent.putExtra(IntentExtras.get("id"), "");
		intent.putExtra(IntentExtras.get("title"), title);

		// No menu items are added; the long press opens the image screen instead.
		startActivity(intent);
	}

	@Override
	public void onDataReady(Object data) {
	    // The callback data must be an AthleteModel, or the cast throws.
	    dataModel = (AthleteModel) data;
	    items = dataModel.getData();

		handler.post(dataReady);
	}

	@Override
	public void onDataError(Exception e) {
	    handler.post(error);
	}
	
    private class OnRosterItemClick implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			showPreview(position);
		}
    }

	/**
	 * Builds the caption from the selected row, for example first "Ann" and last "Lee" give "Ann
	 * Lee", with the jersey number in its own view.
	 */
	private class OnRosterItemSelected extends OnItemSelectedAdapter {
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			DataRow row = items.get(position);
			String  name = Strings.build(row.getValue(AthleteModel.FIRST_NAME), " ", row.getValue(AthleteModel.LAST_NAME));
			String  number = row.getValue(AthleteModel.NUMBER);
			
			coverflowTitle.setText(name);
			coverflowNumber.setText(number);
		}
	}
	
	private void showPreview(int position) {
		Intent intent = new Intent(context, SportsAthleteDetail.class);
		// The athlete's player id goes out as the "id" extra, which SportsAthleteDetail reads to
		// build its like menu.
		intent.putExtra(IntentExtras.get("id"), items.get(position).getValue(AthleteModel.PLAYER_ID));
		intent.putExtra(IntentExtras.get("title"), title);
		
		startActivity(intent);
	}

    private class OnToggleClickListener extends MoroActionListener {
		public OnToggleClickListener() {
			super(Roster.this);
		}

		@Override
		public void execute() {
		
		}
    }	   	
}
