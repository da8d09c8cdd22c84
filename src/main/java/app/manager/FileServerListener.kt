package app.manager

/**
 * Registered in FileServerMgr.listeners to follow the file server's changes.
 */
interface FileServerListener
