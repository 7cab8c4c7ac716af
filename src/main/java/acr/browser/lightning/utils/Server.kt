package acr.browser.lightning.utils

/** A proxy server; SplashActivity keeps the selected one. */
class Server
