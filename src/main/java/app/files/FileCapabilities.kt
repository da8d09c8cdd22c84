package app.files

import kotlinx.serialization.Serializable

/**
 * The file server's answer to GET /api/rainbow/fileserver/v1.0/capabilities, kept by
 * FileServerMgr.userCapabilities().
 */
@Serializable
class FileCapabilities
