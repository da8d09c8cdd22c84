package app.files

/**
 * Set on the file server manager by its user; the manager calls none of its own.
 */
interface FileServerCallback
