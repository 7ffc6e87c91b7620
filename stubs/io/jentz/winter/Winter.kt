// Stand-in for Winter DI (io.jentz.winter): the application's Winter instance.
package io.jentz.winter

object Winter : WinterApplication()
