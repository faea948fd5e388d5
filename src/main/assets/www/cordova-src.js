/* Injected by the app after a page has loaded, inside "if (window.iPortal) { ... }" once
   window.iPortal.context is set: marks the bridge ready and runs the waiting iPortal.ready calls. */
if (typeof window.iPortal.fireReady === 'function') {
    window.iPortal.fireReady();
} else {
    window.iPortal.isReady = true;
}
