/**
 * Declares the backend module: the assembler, its grammar and the simulated GCPU hardware.
 */
module gcpu.backend {
    exports gcpu.backend.assembler;
    exports gcpu.backend.grammar;
    exports gcpu.backend.hardware;
}
