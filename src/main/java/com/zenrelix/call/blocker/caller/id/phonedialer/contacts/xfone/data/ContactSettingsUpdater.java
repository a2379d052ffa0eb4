/*
 * Applies one change to per-number ContactSettings rows in the background; which change depends on
 * the constructor used. run checks the modes in order: bulk theme assignments first, then a bulk
 * list of numbers to block or mark always-ring, then one number's blocked, always-ring or SIM
 * setting. Each mode takes the first row for the number, updates it or inserts a new one, evicts
 * the cache entries the change affects and keeps BlockingManager's lists in step. Local broadcasts
 * then tell screens to reload. In the bulk modes errors are logged per number, so one bad number
 * does not stop the rest.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.lorberex.ContactAssignment;
import logging.Logger;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.BlockingManager;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.block.BlockSettings;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.lorberex.LorbeRex;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.lorberex.ThemeManager;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dbmodel.ContactSettings;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.themes.ThemeCleanUpWorker;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.themes.ThemeDownloadWorker;

import java.util.ArrayList;
import java.util.List;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.orm.SugarRecord;

/**
 * Every mode is marked by a field left non-null or set by its constructor; run returns after the
 * first mode that matches, so only one mode runs.
 */
public class ContactSettingsUpdater implements Runnable {
    public String phoneNumber;
    public ArrayList<String> phoneNumbers = null;
    public Boolean alwaysRing = null;
    public Boolean blocked = null;
    public String source;
    public boolean refreshContacts;
    public final Context context;
    public BlockSettings.BlockType blockType;
    public ArrayList<ContactAssignment> themeUpdates = null;
    public Boolean removeTheme = false;
    public LorbeRex lorbeRex = null;
    public Integer simId = null;

    /**
     * source is only compared against two screen names to decide whether the blacklist refresh is
     * sent.
     */
    public ContactSettingsUpdater(Context context, String phoneNumber,
                                  boolean blocked, boolean refreshContacts, String source) {
        this.context = context;
        this.phoneNumber = phoneNumber;
        this.blocked = blocked;
        this.refreshContacts = refreshContacts;
        this.source = source;
    }

    /**
     * Sets only alwaysRing, so blocked stays null and run takes the always-ring branch for this
     * number.
     */
    public ContactSettingsUpdater(Context context, boolean alwaysRing,
                                  String phoneNumber) {
        this.context = context;
        this.alwaysRing = alwaysRing;
        this.phoneNumber = phoneNumber;
    }

    /**
     * Bulk mode: every number gets the same blockType, and nothing is ever switched off.
     */
    public ContactSettingsUpdater(Context context, ArrayList<String> phoneNumbers,
                                  BlockSettings.BlockType blockType) {
        this.context = context;
        this.phoneNumbers = phoneNumbers;
        this.blockType = blockType;
    }

    /**
     * Assigns or clears call themes in bulk. When lorbeRex is set, it is afterwards queued for
     * download, or for clean-up if removeTheme is true.
     */
    public ContactSettingsUpdater(Context context, ArrayList<ContactAssignment> themeUpdates,
                                  Boolean removeTheme, LorbeRex lorbeRex) {
        this.context = context;
        this.themeUpdates = themeUpdates;
        this.removeTheme = removeTheme;
        this.lorbeRex = lorbeRex;
    }

    /**
     * Sets only simId, so the single-number path stores which SIM to use for calls to this number.
     */
    public ContactSettingsUpdater(Context context, String phoneNumber,
                                  int simId) {
        this.context = context;
        this.phoneNumber = phoneNumber;
        this.simId = simId;
    }

    @Override
    public void run() {
        // Theme mode comes first and returns when done, so numbers or phoneNumber set alongside it
        // are ignored.
        if (themeUpdates != null) {
            int itemsToSave = themeUpdates.size();
            for (int i = 0; i < itemsToSave; i++) {
                try {
                    String phoneNumber = themeUpdates.get(i).getPhoneNumber();
                    int themeId = themeUpdates.get(i).getThemeId();
                    boolean clearTheme = themeUpdates.get(i).isClearTheme();
                    List<ContactSettings> existingData = SugarRecord.find(ContactSettings.class,
                            "phone_number = ?", phoneNumber);
                    ContactSettings existingData2 = null;
                    // oldThemeId stays 0 when clearing or when a new row is made, so only a
                    // replaced theme's cache entry is evicted as well.
                    int oldThemeId = 0;
                    if (existingData != null && existingData.size() != 0) {
                        existingData2 = existingData.get(0);
                    }
                    // A missing row is only created when assigning a theme; clearing a theme for a
                    // number with no row leaves the database alone.
                    if (existingData2 != null) {
                        if (!clearTheme) {
                            oldThemeId = existingData2.getLorbeRexId();
                        }
                        // Clearing stores 0 as the theme id.
                        existingData2.setLorbeRexId(clearTheme ? 0 : themeId);
                        existingData2.save();
                    } else if (!clearTheme && (existingData == null || existingData.size() == 0)) {
                        // Add the contact to contact settings
                        new ContactSettings(phoneNumber, themeId).save();
                    }

                    // Both the new and the replaced theme ids are evicted; moving a number from
                    // theme 4 to theme 7 removes the cached entries for 7 and 4. When clearing,
                    // the id given in the assignment is still evicted.
                    IdTimestampCache.getInstance().remove(themeId);
                    if (oldThemeId > 0) {
                        IdTimestampCache.getInstance().remove(oldThemeId);
                    }
                } catch (Exception e) {
                    Logger.error(e);
                }
            }
            // The theme cache is cleared once, after all assignments are saved.
            ThemeManager.getInstance().clearCache();

            if (lorbeRex != null) {
                // The default theme is never queued for download or clean-up.
                if (!lorbeRex.isDefaulTheme()) {
                    // removeTheme is unboxed here, so it must not be null when lorbeRex is a
                    // non-default theme.
                    if (removeTheme) {
                        ThemeCleanUpWorker.enqueue(context, lorbeRex);
                    } else {
                        ThemeDownloadWorker.enqueue(context, lorbeRex);
                    }
                }
            }

            broadcastRefreshThemeAssignedContacts(context);
            return;
        }

        // Bulk mode only ever sets a flag to true; it never clears the other flag on an existing
        // row.
        if (phoneNumbers != null) {
            int itemsToSave = phoneNumbers.size();
            for (int i = 0; i < itemsToSave; i++) {
                try {
                    String phoneNumber = phoneNumbers.get(i);
                    List<ContactSettings> existingData = SugarRecord.find(ContactSettings.class,
                            "phone_number = ?", phoneNumber);
                    ContactSettings existingData2 = null;
                    if (existingData != null && existingData.size() != 0) {
                        existingData2 = existingData.get(0);
                    }
                    if (existingData2 != null) {
                        // A blockType other than BLOCKED or ALWAYS_RING leaves the row's flags as
                        // they are, yet the row is still saved and the number is still passed to
                        // BlockingManager.
                        if (blockType == BlockSettings.BlockType.BLOCKED) {
                            existingData2.setBlocked(true);
                        } else if (blockType == BlockSettings.BlockType.ALWAYS_RING) {
                            existingData2.setAlwaysRing(true);
                        }
                        existingData2.save();
                        BooleanCache.getInstance().remove(phoneNumber);
                        BlockingManager.getInstance().addToList(phoneNumber, blockType);
                    } else if (existingData == null || existingData.size() == 0) {
                        // The two booleans follow the same order as in the single-number inserts
                        // below, where the always-ring value comes before the blocked value.
                        if (blockType == BlockSettings.BlockType.BLOCKED) {
                            new ContactSettings(phoneNumber,
                                    false, true).save(); // blocked
                            // For a new row, only the blocked case evicts BooleanCache.
                            BooleanCache.getInstance().remove(phoneNumber);
                        } else if (blockType == BlockSettings.BlockType.ALWAYS_RING) {
                            new ContactSettings(phoneNumber,
                                    true, false).save(); // private list
                        }
                        BlockingManager.getInstance().addToList(phoneNumber, blockType);
                    }
                } catch (Exception e) {
                    Logger.error(e);
                }
            }
            // Blocking refreshes the blacklist and contacts screens and always-ring refreshes the
            // private list; any other type sends no broadcast.
            if (blockType == BlockSettings.BlockType.BLOCKED) {
                broadcastRefreshBlacklist(context);
                broadcastRefreshContacts(context);
            } else {
                if (blockType == BlockSettings.BlockType.ALWAYS_RING) {
                    broadcastRefreshPrivateList(context);
                }
            }
            return;
        }

        // A null or empty number makes run do nothing, with no broadcast.
        if (!TextUtils.isEmpty(phoneNumber)) {
            try {
                List<ContactSettings> existingData = SugarRecord.find(ContactSettings.class,
                        "phone_number = ?", phoneNumber);
                ContactSettings existingData2 = null;
                if (existingData != null && existingData.size() != 0) {
                    existingData2 = existingData.get(0);
                }
                if (existingData2 != null) {
                    // Only one setting is applied, with blocked taking priority over alwaysRing
                    // and alwaysRing over simId.
                    if (blocked != null) {
                        existingData2.setBlocked(blocked);
                        if (blocked) {
                            BlockingManager.getInstance().addToList(phoneNumber, BlockSettings.BlockType.BLOCKED);
                        }
                        else {
                            BlockingManager.getInstance().removeFromList(phoneNumber, BlockSettings.BlockType.BLOCKED);
                        }
                        // BooleanCache is evicted only when the blocked flag changes; the SIM
                        // branch evicts SimCache instead.
                        BooleanCache.getInstance().remove(phoneNumber);
                    } else if (alwaysRing != null) {
                        existingData2.setAlwaysRing(alwaysRing);
                        if (alwaysRing) {
                            BlockingManager.getInstance().addToList(phoneNumber, BlockSettings.BlockType.ALWAYS_RING);
                        }
                        else {
                            BlockingManager.getInstance().removeFromList(phoneNumber, BlockSettings.BlockType.ALWAYS_RING);
                        }
                    } else if (simId != null) {
                        existingData2.setSimForCalls(simId);
                        SimCache.getInstance().removeCachedSim(phoneNumber);
                    }
                    // The row is saved even if none of the three settings is set.
                    existingData2.save();
                } else if (existingData == null || existingData.size() == 0) {
                    // A row is created even for blocked false, and the number is then removed from
                    // the blocked list.
                    if (blocked != null) {
                        new ContactSettings(phoneNumber, false,
                                blocked).save(); // blocked
                        BooleanCache.getInstance().remove(phoneNumber);
                        if (blocked) {
                            BlockingManager.getInstance().addToList(phoneNumber, BlockSettings.BlockType.BLOCKED);
                        }
                        else {
                            BlockingManager.getInstance().removeFromList(phoneNumber, BlockSettings.BlockType.BLOCKED);
                        }
                    } else {
                        if (alwaysRing != null) {
                            new ContactSettings(phoneNumber,
                                    alwaysRing, false).save(); // private list
                            if (alwaysRing) {
                                BlockingManager.getInstance().addToList(phoneNumber, BlockSettings.BlockType.ALWAYS_RING);
                            }
                            else {
                                BlockingManager.getInstance().removeFromList(phoneNumber, BlockSettings.BlockType.ALWAYS_RING);
                            }
                        } else if (simId != null) {
                            new ContactSettings(simId, phoneNumber).save();
                            SimCache.getInstance().removeCachedSim(phoneNumber);
                        }
                    }
                }

                // With no context the database changes stand, but no broadcast is sent.
                if (context != null) {
                    if (blocked != null) {
                        if (refreshContacts) {
                            broadcastRefreshContacts(context);
                        }
                        // The blacklist refresh goes out only for these two source names; any
                        // other source, including null, skips it.
                        if ( ("SettingsBlockingListFragment".equals(source)) ||
                                ("SettingsEnterNumberActivity".equals(source))) {
                            broadcastRefreshBlacklist(context);
                        }
                        broadcastCallHistoryChange(context);
                        broadcastCallHistoryForNumberChange(context);
                    } else if (alwaysRing != null) {
                        broadcastRefreshPrivateList(context);
                    } else if (simId != null) {
                        // A SIM change refreshes both call-history views and the contacts list.
                        broadcastCallHistoryForNumberChange(context);
                        broadcastCallHistoryChange(context);
                        broadcastRefreshContacts(context);
                    }
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

    /**
     * Each broadcast is an intent carrying only its action string, sent through LocalBroadcastManager. The action
     * string is the only thing a listener can match on.
     */
    public final void broadcastCallHistoryForNumberChange(Context context) {
        Logger.debug("Broadcasting notify data set changed call history for number message");
        Intent intent = new Intent("ndsc_call_history_for_number_broadcast");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public final void broadcastCallHistoryChange(Context context) {
        Logger.debug("Broadcasting notify data set changed call history message");
        Intent intent = new Intent("ndsc_call_history_broadcast");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public final void broadcastRefreshBlacklist(Context context) {
        Logger.debug("Broadcasting refresh blacklist message");
        Intent intent = new Intent("refresh_blacklist_broadcast");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public final void broadcastRefreshContacts(Context context) {
        Logger.debug("Broadcasting refresh contacts message");
        Intent intent = new Intent("refresh_contacts_broadcast");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public final void broadcastRefreshPrivateList(Context context) {
        Logger.debug("Broadcasting refresh private list message");
        Intent intent = new Intent("refresh_private_list_broadcast");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public final void broadcastRefreshThemeAssignedContacts(Context context) {
        Logger.debug("Broadcasting refresh theme assigned contacts message");
        Intent intent = new Intent("refresh_theme_assigned_contacts_broadcast");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
