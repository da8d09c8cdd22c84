/*
 * Only two kinds exist, OXO and OXE; no other PBX is represented.
 */
package core

/**
 * The kind of PBX the user's phone line is on, as the PBX status answer reports it.
 */
enum class PbxType {
    OXO,
    OXE,
}
