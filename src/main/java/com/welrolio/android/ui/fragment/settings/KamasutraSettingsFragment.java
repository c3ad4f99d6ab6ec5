/*
 * Builds the top-level settings screen as one ListView backed by a MergeAdapter. The MergeAdapter
 * joins section header views, three SettingsAdapter lists and a closing about view into a single
 * run of positions. onItemClick maps those absolute positions to actions: toggling the password
 * lock and music, opening the language screen, sending feedback, rating, and opening web pages.
 * The password and music rows start out checked from the static Security.activated and
 * MusicHandler.activated flags. Each toggle updates both the row's SettingsItem and the matching
 * handler. SettingsItem and SettingsAdapter are also reused by the language screen.
 */
package com.welrolio.android.ui.fragment.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.flurry.android.FlurryAgent;
import com.welrolio.android.R;
import com.welrolio.android.data.KamasutraListItem;
import com.welrolio.android.ui.fragment.KamasutraFragment;
import com.welrolio.android.ui.view.Dialogs;
import com.welrolio.android.utils.DebugLog;
import com.welrolio.android.utils.MusicHandler;
import com.welrolio.android.utils.Security;
import com.welrolio.android.utils.SoundHandler;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Top-level settings list. Row positions come from the order in which views and adapters are added
 * to mergeAdapter in populateSettings.
 */
public class KamasutraSettingsFragment extends KamasutraFragment
{
  private MergeAdapter mergeAdapter;

  private ListView listView;

  /**
   * A single view intent that is reused for every link. openUrl replaces its data before each
   * launch.
   */
  private Intent viewIntent = new Intent(Intent.ACTION_VIEW);

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View v = inflater.inflate(R.layout.settings_list, null);

    setTitle(R.string.moregrid_settings);

    listView = v.findViewById(android.R.id.list);
    listView.setOnItemClickListener(this);
    listView.setPadding(0, 0, 0, 0);

    LinearLayout spacer = (LinearLayout) getLayoutInflater().inflate(R.layout.listspacer, null, false);
    // The footer spacer cannot be selected, so it never reaches onItemClick.
    listView.addFooterView(spacer, null, false);

    mergeAdapter = new MergeAdapter();

    populateSettings();

    listView.setAdapter(mergeAdapter);

    return v;
  }

  /**
   * The resulting positions are: usage header 0, password 1, language 2, music 3, help header 4,
   * feedback 5, rate 6, news header 7, facebook 8, twitter 9, about view 10. Inserting or
   * reordering anything here shifts every case in onItemClick, and also the fixed index 1 used in
   * onNewPasswordEntered.
   */
  private void populateSettings()
  {
    // the first settings section
    ArrayList<SettingsItem> settingsItems = new ArrayList<SettingsItem>();

    SettingsItem password = new SettingsItem();
    password.setName(getString(R.string.settings_usage_password));
    password.setImageResourceID(R.drawable.icon_passcode);

    // The checkmark mirrors the current lock state when the screen is built.
    if (Security.activated)
      password.setEnabled(true);

    settingsItems.add(password);

    SettingsItem language = new SettingsItem();
    language.setName(getString(R.string.settings_usage_language));
    language.setImageResourceID(R.drawable.icon_language);
    settingsItems.add(language);

    SettingsItem music = new SettingsItem();
    music.setName(getString(R.string.settings_usage_music));
    music.setImageResourceID(R.drawable.icon_music);

    if (MusicHandler.activated)
      music.setEnabled(true);

    settingsItems.add(music);

    SettingsAdapter usageAdapter = new SettingsAdapter(getActivity(), settingsItems);

    mergeAdapter.addView(createSectionHeader(getString(R.string.settings_usage), false));
    mergeAdapter.addAdapter(usageAdapter);

    ArrayList<SettingsItem> helpItems = new ArrayList<SettingsItem>();

    SettingsItem feedback = new SettingsItem();
    feedback.setName(getString(R.string.settings_help_feedback));
    feedback.setImageResourceID(R.drawable.icon_feedback);
    helpItems.add(feedback);

    SettingsItem rate = new SettingsItem();
    rate.setName(getString(R.string.settings_help_review));
    rate.setImageResourceID(R.drawable.icon_rate);
    helpItems.add(rate);

    SettingsAdapter helpAdapter = new SettingsAdapter(getActivity(), helpItems);

    mergeAdapter.addView(createSectionHeader(getString(R.string.settings_help), false));
    mergeAdapter.addAdapter(helpAdapter);

    ArrayList<SettingsItem> newsItems = new ArrayList<SettingsItem>();

    SettingsItem facebook = new SettingsItem();
    facebook.setName(getString(R.string.settings_news_facebook));
    facebook.setImageResourceID(R.drawable.icon_facebook);
    newsItems.add(facebook);

    SettingsItem twitter = new SettingsItem();
    twitter.setName(getString(R.string.settings_news_twitter));
    twitter.setImageResourceID(R.drawable.icon_twitter);
    newsItems.add(twitter);

    SettingsAdapter newsAdapter = new SettingsAdapter(getActivity(), newsItems);

    mergeAdapter.addView(createSectionHeader(getString(R.string.settings_news), false));
    mergeAdapter.addAdapter(newsAdapter);

    mergeAdapter.addView(createAboutView());
  }

  // returns a custom view
  private View createSectionHeader(String title, boolean alternative)
  {
    View view = null;
    TextView tv = null;

    // Both layouts must contain a sectiontext view. Every caller in this class passes false.
    if (alternative)
    {
      view = getLayoutInflater().inflate(R.layout.settings_sectionheader_alternative, null);
      tv = view.findViewById(R.id.sectiontext);
    }
    else
    {
      view = getLayoutInflater().inflate(R.layout.settings_sectionheader, null);
      tv = view.findViewById(R.id.sectiontext);
    }

    tv.setText(title);

    return tv;
  }

  private View createAboutView()
  {
    // Shown if the package lookup fails. Otherwise it is replaced by the installed versionName.
    String version = "1.0";

    try
    {
      PackageInfo pinfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
      version = pinfo.versionName;
    }
    catch (PackageManager.NameNotFoundException e)
    {
      e.printStackTrace();
    }

    View aboutView = getLayoutInflater().inflate(R.layout.about_dialog, null);

    TextView title = aboutView.findViewById(R.id.text_title);
    title.setText(getString(R.string.app_name) + " " + version);

    Calendar calendar = Calendar.getInstance();
    int year = calendar.get(Calendar.YEAR);

    TextView text = aboutView.findViewById(R.id.text);
    // The current calendar year is passed as the format argument to the about text.
    text.setText(getString(R.string.about_dialog_message, year));

    return aboutView;
  }

  @Override
  public void onClick(View v)
  {
    super.onClick(v);
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    SoundHandler.playSound(getActivity(), R.raw.tapgeneral);

    // positions 0, 4 and 7 are the section headers
    switch (position)
    {
    case 1: // password
      // Turning the lock off happens at once. Turning it on only opens the dialog, and the row is
      // checked later in onNewPasswordEntered if the two entries are accepted.
      if (Security.activated)
      {
        // The merge adapter resolves the absolute position to the SettingsItem inside the usage
        // adapter. notifyDataSetChanged then redraws the row without its checkmark.
        SettingsItem item = (SettingsItem) mergeAdapter.getItem(position);
        item.setEnabled(false);
        mergeAdapter.notifyDataSetChanged();

        Security.setSecurityActivated(getActivity(), false);

        FlurryAgent.logEvent(getString(R.string.flurry_more_security_off));
      }
      else
      {
        newPasswordDialog().show();
      }
      break;

    case 2: // language
      showMenuFragment(new KamasutraLanguagesFragment());
      break;

    case 3: // music
      // Both branches keep the row's checkmark, the MusicHandler state and the logged analytics
      // event in step, flipping them to the opposite of the current flag.
      if (MusicHandler.activated)
      {
        SettingsItem item = (SettingsItem) mergeAdapter.getItem(position);
        item.setEnabled(false);
        mergeAdapter.notifyDataSetChanged();

        MusicHandler.setMusicActivated(getActivity(), false);

        FlurryAgent.logEvent(getString(R.string.flurry_more_music_off));
      }
      else
      {
        SettingsItem item = (SettingsItem) mergeAdapter.getItem(position);
        item.setEnabled(true);
        mergeAdapter.notifyDataSetChanged();

        MusicHandler.setMusicActivated(getActivity(), true);

        FlurryAgent.logEvent(getString(R.string.flurry_more_music_on));
      }
      break;

    case 5: // feedback
      sendFeedbackEmail();
      break;

    case 6: // rate
      showRateDialog();
      break;

    case 8: // facebook
      openUrl(getString(R.string.facebook_url));
      break;

    case 9: // twitter
      openUrl(getString(R.string.twitter_url));
      break;

    // Position 10 is the about view added last in populateSettings, so tapping the about block
    // opens the website.
    case 10: // website
      openUrl(getString(R.string.website_url));
      break;
    }
  }

  public void sendFeedbackEmail()
  {
    Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
    String uriText = "mailto:feedback@company.example?subject=" + getString(R.string.app_name) + " for Android feedback";
    // Uri.parse does not encode its input, so the spaces in the subject are replaced with %20 to
    // keep the mailto URI valid. ACTION_SENDTO with a mailto URI limits the chooser to apps that
    // handle email.
    emailIntent.setData(Uri.parse(uriText.replace(" ", "%20")));
    startActivity(Intent.createChooser(emailIntent, getString(R.string.moreinfo1)));
  }

  private void openUrl(String url)
  {
    viewIntent.setData(Uri.parse(url));
    startActivity(viewIntent);
  }

  public void showRateDialog()
  {
    goToMarket();
  }

  public void showNewPasswordFailDialog()
  {
    Dialogs.simpleDialog(getActivity(), R.string.new_password_dialog_not_matching_title,
        R.string.new_password_dialog_not_matching_info, R.string.confirm_button).show();
  }

  public AlertDialog newPasswordDialog()
  {
    LayoutInflater factory = LayoutInflater.from(getActivity());
    // Declared final so the button's lambda can read the two password fields from this same
    // inflated view after the user presses OK.
    final View dialogView = factory.inflate(R.layout.new_password_dialog, null);

    // The dialog is returned without being shown. The caller calls show().
    return new AlertDialog.Builder(getActivity()).setIcon(null).setTitle(R.string.new_password_dialog_title).setView(dialogView)
        .setPositiveButton(R.string.new_password_dialog_ok_button, (dialog, which) -> this.onNewPasswordEntered(dialogView, dialog, which))
        .create();
  }

  private void onNewPasswordEntered(View dialogView, DialogInterface dialog, int which)
  {
    EditText editText = dialogView.findViewById(R.id.new_password_text);
    EditText editTextConfirm = dialogView.findViewById(R.id.new_password_text_confirm);

    // Both fields come from new_password_dialog. If either is missing, the entry is ignored and
    // only a debug message is logged.
    if (editText != null && editTextConfirm != null)
    {
      int status = Security.newPasswordsMatch(getActivity().getBaseContext(), editText.getText().toString(), editTextConfirm
          .getText().toString());
      if (status == Security.NEW_PASSWORDS_NOT_MATCHING)
      {
        SoundHandler.playSound(getActivity(), R.raw.notificationerror);
        showNewPasswordFailDialog();
      }
      else if (status == Security.NEW_PASSWORDS_NOCHARS)
      {
      }
      else if (status == Security.NEW_PASSWORDS_SUCCESS)
      {
        // Index 1 is the password row's absolute position in the merged list, so this assumes the
        // layout built in populateSettings.
        SettingsItem item = (SettingsItem) mergeAdapter.getItem(1);
        item.setEnabled(true);
        mergeAdapter.notifyDataSetChanged();

        FlurryAgent.logEvent(getString(R.string.flurry_more_security_on));

        SoundHandler.playSound(getActivity(), R.raw.notificationsuccess);
      }
    }
    else
      DebugLog.d("*************** dom\ufffdr null");
  }

  public static class SettingsItem extends KamasutraListItem
  {
    /**
     * Defaults to unchecked. Rows built with the no-argument constructor are filled in through the
     * setters afterwards.
     */
    private boolean enabled = false;

    public SettingsItem()
    {

    }

    public SettingsItem(String name, String info, int imageResourceID)
    {
      super(name, info, imageResourceID);
    }

    public void setEnabled(boolean enabled)
    {
      this.enabled = enabled;
    }

    public boolean isEnabled()
    {
      return enabled;
    }
  }

  public static class SettingsAdapter extends BaseAdapter
  {
    private Context context;

    /**
     * Protected so subclasses such as LanguageAdapter can read the entry behind a position in
     * getView.
     */
    protected ArrayList<SettingsItem> items;

    public SettingsAdapter(Context context, ArrayList<SettingsItem> items)
    {
      this.context = context;
      this.items = items;
    }

    public int getCount()
    {
      return items.size();
    }

    public long getItemId(int position)
    {
      // Every row reports id 0, so callers identify rows by position alone.
      return 0;
    }

    public Object getItem(int position)
    {
      return items.get(position);
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
      LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      // A new row is inflated on every call and convertView is not used. As a result, a row whose
      // item is not enabled never carries an old checkmark.
      View v = vi.inflate(R.layout.settings_list_item, null);

      // The background depends on the position within this adapter, not within the merged list.
      // With three items, index 0 gets top, 1 gets middle and 2 gets bottom. A one-item list gets
      // the single background.
      if (items.size() == 1)
        v.setBackgroundResource(R.drawable.settings_list_selector_single);
      else if (position == 0)
        v.setBackgroundResource(R.drawable.settings_list_selector_top);
      else if (position == items.size() - 1)
        v.setBackgroundResource(R.drawable.settings_list_selector_bottom);
      else
        v.setBackgroundResource(R.drawable.settings_list_selector);

      SettingsItem item = items.get(position);

      TextView settingsName = v.findViewById(R.id.list_item_position_name);
      ImageView settingsImage = v.findViewById(R.id.list_item_position_icon);
      ImageView settingsEnabled = v.findViewById(R.id.list_item_position_tried);

      settingsName.setText(item.getName());
      settingsImage.setImageResource(item.getImageResourceID());

      if (item.isEnabled())
        settingsEnabled.setImageResource(R.drawable.icon_checkmark_settings);

      return v;
    }
  }
}
