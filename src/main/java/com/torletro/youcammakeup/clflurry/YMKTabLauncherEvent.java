/*
 * Builds the tab launcher analytics event from one Operation, passing that operation's name and
 * the literal "3" to the base class's operation parameter helper.
 */
package com.torletro.youcammakeup.clflurry;

public class YMKTabLauncherEvent extends BaseEvent
{
    public enum Operation
    {
        YMK_LAUNCHER_SHOW   ("ymk_launcher_show"),
        YMK_LAUNCHER        ("ymk_launcher"),
        YMK_CAMERA          ("camera"),;

        final String name;

        Operation(String name)
        {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public YMKTabLauncherEvent(final YMKTabLauncherEvent.Operation operation)
    {
        super("YMK_Tab_Launcher");
        setParams(createOperationParams("3", operation.getName()));
    }
}
