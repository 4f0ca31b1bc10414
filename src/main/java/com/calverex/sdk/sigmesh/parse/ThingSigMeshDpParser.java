package com.calverex.sdk.sigmesh.parse;

/**
 * The SIG mesh dp parser of one mesh, as the mesh plug-in's SIG mesh devices use it.
 */
public class ThingSigMeshDpParser extends ThingSigMeshParser {
    public ThingSigMeshDpParser(String meshId) {
        // Sets the mesh whose dps this parser reads. The field itself belongs to
        // ThingSigMeshParser.
        this.meshId = meshId;
    }
}
