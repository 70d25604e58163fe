/*
 * Enumerates the ways an update check or download can fail. Each case is paired with a string
 * resource id, so callers can show a localized message for it.
 */
package com.drarivik.kbatterydoctor.update;

import com.drarivik.kbatterydoctor_jp.R;

public enum UpdateError
{
    IsAlreadyRunning(R.string.update_result_failed_updating),
    NotEnoughDiskSpace(R.string.update_result_failed_no_enough_disk_space),
    FileVerificationFailed(R.string.update_result_failed_datafile_verify_failed),
    IniVerificationFileCorrupted(R.string.update_result_failed_verini_verify_failed),
    NoNeedUpgradeAsLatest(R.string.update_result_failed_current_ver_latest),
    UserCancelDownload(R.string.update_result_failed_user_canceled),
    FileVerificationEmptyFile(R.string.update_result_failed_datafile_verify_failed_empty_file),
    NetworkAddressNotValid(R.string.update_result_failed_net_addr_not_valid),
    CreateNetworkConnectionError(R.string.update_result_failed_create_net_conn_failed),
    CreateLocalFileFailed(R.string.update_result_failed_create_local_file_failed),
    NetworkFileDownloadAbort(R.string.update_result_failed_net_access_error),
    LocalFileAccessWriteError(R.string.update_result_failed_access_local_file_failed),
    DbfileReplaceFailed(R.string.update_result_failed_file_replace_failed);

    /**
     * Resource id from the generated R class, set once per constant; pass it to a Context string
     * lookup to get the text shown for this error.
     */
    public final int messageRes;

    UpdateError(int messageRes)
    {
        this.messageRes = messageRes;
    }
}
