/*
 * Holds the app's user-facing text in Russian, Ukrainian and English, along with the list of
 * offered languages and a safety disclaimer for each language. Three private maps from string key
 * to text are collected into one table keyed by language code. Lookups go through t, which tries
 * the requested language, then Russian, then returns the key unchanged, so a lookup never throws
 * and never returns null. DISCLAIMER and DISCLAIMER_MARK are keyed by the same codes but are read
 * directly, without that fallback. redMark adds "! " in front of the red-level label, which it
 * fetches through t, so it uses the same fallback. All properties are read-only and are built
 * once, when the object is first accessed.
 */
package dev.dalravex.chibipulse

/**
 * A single shared instance with no mutable state: every property is a read-only map or list built
 * during initialization. LANGS is the only member that keeps a defined order, RU, UK, EN. The maps
 * are only ever read by key.
 */
object Tx {

    /**
     * RU does two jobs. It keys the Russian entries, and t also reads the ru map directly whenever
     * the requested language or key misses. For example, t("de", "save") finds no "de" in all,
     * then finds ru["save"] and returns "Сохранить". Likewise, a key present in ru but missing
     * from en shows Russian text to an English user instead of failing.
     */
    const val RU = "ru"
    /**
     * Codes are matched as exact, case-sensitive strings against the keys of LANGS, DISCLAIMER,
     * DISCLAIMER_MARK and all. A value such as "UK" or "uk-UA" therefore matches none of them. t
     * turns such a value into Russian text, while DISCLAIMER["UK"] returns null. Because every map
     * refers to these constants rather than to literals, changing a value here re-keys all four
     * maps together.
     */
    const val UK = "uk"
    /**
     * EN completes the set of codes that every language-keyed map must cover. A new language needs
     * its own constant, an entry in LANGS, a disclaimer, a marker and a table in all. Without a
     * disclaimer and marker, lookups of those two maps return null for it. Each marker is the
     * opening words of the final, emergency sentence of its disclaimer and appears once in it, as
     * "If your life" begins "If your life may be in danger". Rewording that sentence means
     * updating the marker to match.
     */
    const val EN = "en"

    /** Languages offered, each with its native name. */
    val LANGS = listOf(RU to "Русский", UK to "Українська", EN to "English")

    /** Disclaimer text per language. */
    val DISCLAIMER = mapOf(
        RU to "Это приложение — личный дневник давления и пульса. Оно не является медицинским изделием, не ставит диагноз, не лечит и не заменяет врача. " +
            "Пороги для уведомлений задаёте вы или ваш врач. Уведомление может не прийти (нет интернета, разряжен телефон, сбой Telegram), поэтому не полагайтесь только на него. " +
            "По всем вопросам о здоровье и лечении обращайтесь к врачу. " +
            "При угрозе жизни (боль в груди, слабость или онемение лица или руки, нарушение речи, потеря сознания) сразу звоните в местную службу экстренной помощи (Канада и США — 911, Украина — 103 или 112).",
        UK to "Цей застосунок — особистий щоденник тиску та пульсу. Він не є медичним виробом, не ставить діагноз, не лікує і не замінює лікаря. " +
            "Пороги для сповіщень задаєте ви або ваш лікар. Сповіщення може не надійти (немає інтернету, розряджений телефон, збій Telegram), тому не покладайтеся лише на нього. " +
            "З усіх питань здоров'я та лікування звертайтеся до лікаря. " +
            "У разі загрози життю (біль у грудях, слабкість чи оніміння обличчя або руки, порушення мови, втрата свідомості) негайно телефонуйте до місцевої служби екстреної допомоги (Канада і США — 911, Україна — 103 або 112).",
        EN to "This app is a personal blood pressure and pulse diary. It is not a medical device and does not diagnose, treat, cure, or prevent any medical condition, and it does not replace a doctor. " +
            "Alert thresholds are set by you or your doctor. An alert may not be delivered (no internet, a dead battery, a Telegram outage), so do not rely on alerts alone. " +
            "Always consult a healthcare professional for medical advice, diagnosis, or treatment. " +
            "If your life may be in danger (chest pain, weakness or numbness in the face or arm, trouble speaking, loss of consciousness), call your local emergency number immediately (Canada and USA: 911, Ukraine: 103 or 112)."
    )
    /** Where the emergency warning starts in [DISCLAIMER]. */
    val DISCLAIMER_MARK = mapOf(RU to "При угрозе", UK to "У разі", EN to "If your life")

    /**
     * The Russian table is also the fallback for every other language, so a new key added here is
     * enough for it to show up everywhere, in Russian until it is translated. With mapOf, a key
     * written twice does not fail: the later entry silently replaces the earlier one. Keys
     * starting with lvl_ and err_ end in uppercase names, for example lvl_YELLOW_LOW and
     * err_SYS_RANGE. The limits and durations inside texts, such as 60 to 260 or 5 minutes, are
     * literal text repeated in each language table, so changing one means editing all three.
     */
    private val ru = mapOf(
        "welcome" to "Добро пожаловать в ChibiPulse",
        "chooseLang" to "Язык",
        "yourName" to "Ваше имя (для отчёта, можно пусто)",
        "consent" to "Я согласен(на), что мои замеры хранятся на этом телефоне. В интернет они не отправляются.",
        "privacy" to "Политика конфиденциальности",
        "privacyText" to "ChibiPulse хранит замеры давления и пульса, заметки, имя и настройки только на вашем телефоне. Приложение не отправляет данные в интернет, не показывает рекламу и не собирает статистику. PDF-отчёт создаётся на телефоне, и вы сами решаете, кому его отправить. Все данные можно удалить одной кнопкой в «Настройках», также они удаляются вместе с приложением. Вопросы: diary-support.example.",
        "disclaimer" to "Важно",
        "start" to "Начать",
        "record" to "Записать давление",
        "last" to "Последний замер",
        "none" to "Замеров пока нет",
        "sys" to "Верхнее",
        "dia" to "Нижнее",
        "pulse" to "Пульс",
        "note" to "Заметка (необязательно)",
        "save" to "Сохранить",
        "cancel" to "Отмена",
        "next" to "Далее",
        "back" to "Назад",
        "ok" to "Понятно",
        "saved" to "Сохранено",
        "history" to "История",
        "report" to "PDF-отчёт",
        "reminders" to "Напоминания",
        "settings" to "Настройки",
        "recent" to "Последние записи",
        "lvl_GREEN" to "В пределах ваших порогов",
        "lvl_YELLOW" to "Выше жёлтого порога или ниже нижнего",
        "lvl_RED" to "Выше вашего порога",
        "lvl_YELLOW_HIGH" to "Выше жёлтого порога",
        "lvl_YELLOW_LOW" to "Ниже нижнего порога",
        "lvl_YELLOW_PULSE" to "Пульс вне ваших порогов",
        "err_EMPTY_SYS" to "Введите верхнее",
        "err_EMPTY_DIA" to "Введите нижнее",
        "err_EMPTY_PULSE" to "Введите пульс",
        "err_SYS_RANGE" to "Верхнее: от 60 до 260",
        "err_DIA_RANGE" to "Нижнее: от 30 до 160",
        "err_PULSE_RANGE" to "Пульс: от 30 до 220",
        "err_SYS_NOT_ABOVE_DIA" to "Верхнее должно быть больше нижнего",
        "morning" to "Утром",
        "evening" to "Вечером",
        "on" to "Вкл",
        "off" to "Выкл",
        "remTitle" to "Пора измерить давление",
        "remText" to "Откройте ChibiPulse и запишите замер",
        "snooze" to "Отложить",
        "remHint" to "Будильник звонит минуту и повторяется каждые 5 минут, пока вы не нажмёте «Измерила» или не запишете замер.",
        "notifWhyTitle" to "Разрешите уведомления",
        "notifWhy" to "Чтобы будильник напоминал измерить давление и его можно было выключить, ChibiPulse нужны уведомления. Нажмите «Далее», а в следующем окне — «Разрешить» (по-английски «Allow»).",
        "notifDenied" to "Уведомления не разрешены — будильник звонить не будет. Включить можно в настройках: «Уведомления» → «Все уведомления ChibiPulse».",
        "openSettings" to "Открыть настройки",
        "later" to "Позже",
        "blockTitle" to "Будильник замера выключен",
        "blockNotif" to "Уведомления ChibiPulse выключены, поэтому будильник не зазвонит и не напомнит измерить давление. Нажмите большую зелёную кнопку и разрешите уведомления (по-английски «Allow»).",
        "blockExact" to "Нет разрешения на точный будильник, поэтому будильник может не зазвонить вовремя. Нажмите большую зелёную кнопку и включите разрешение.",
        "blockFix" to "Включить будильник",
        "blockLater" to "Позже (будильник не зазвонит)",
        "permNotifHome" to "Уведомления выключены — будильник замера не зазвонит.",
        "needNotif" to "Сначала разрешите уведомления, иначе будильник не сможет звонить.",
        "sameTime" to "Это время уже занято другим замером. Выберите другое время.",
        "daytime" to "Днём",
        "measured" to "Измерила",
        "min" to "мин",
        "alarmChannel" to "Будильник замера",
        "alarmHint" to "«Отложить» — снова через 5 минут.",
        "nextRing" to "Следующий звонок в",
        "perDay" to "Замеров в день",
        "limit" to "Не звенеть дольше",
        "noLimit" to "Без ограничения",
        "permNotif" to "Уведомления выключены — будильник не покажется.",
        "permExact" to "Нет разрешения на точный будильник — может опоздать.",
        "permFull" to "Нет разрешения на полный экран — будильник будет только уведомлением.",
        "allow" to "Разрешить",
        "testAlarm" to "Проверить будильник",
        "testSet" to "Будильник зазвенит через 10 секунд. Можно заблокировать экран.",
        "volZero" to "Громкость будильника на телефоне выключена — звука не будет. Прибавьте громкость будильника.",
        "forceStopHint" to "Не нажимайте «Остановить» в настройках телефона для ChibiPulse: тогда будильники выключатся до следующего открытия приложения.",
        "days" to "дней",
        "makePdf" to "Создать и отправить",
        "noData" to "За этот период замеров нет",
        "thresholds" to "Пороги цвета",
        "thrSource" to "По умолчанию — общие нормы ESC/ESH 2018. Пороги задаёте вы или ваш врач.",
        "sysYellow" to "Верхнее: жёлтый от",
        "sysRed" to "Верхнее: красный от",
        "diaYellow" to "Нижнее: жёлтый от",
        "diaRed" to "Нижнее: красный от",
        "sysLow" to "Верхнее: жёлтый ниже",
        "diaLow" to "Нижнее: жёлтый ниже",
        "pulseLow" to "Пульс: жёлтый ниже",
        "pulseHigh" to "Пульс: жёлтый выше",
        "thrBad" to "Проверьте пороги: жёлтый должен быть меньше красного",
        "reset" to "Сбросить по умолчанию",
        "font" to "Размер шрифта",
        "lang" to "Язык",
        "deleteAll" to "Удалить все данные",
        "deleteAsk" to "Удалить все замеры и настройки? Это нельзя отменить.",
        "delete" to "Удалить",
        "deleteOne" to "Удалить этот замер?",
        "chart" to "График за 30 дней",
        "pdfTitle" to "Дневник давления и пульса",
        "period" to "Период",
        "date" to "Дата",
        "pdfFoot" to "Личный дневник. Не является медицинским изделием и не заменяет врача."
    )

    /**
     * The Ukrainian table. A key missing here falls back to Russian, not English, so an
     * untranslated Ukrainian entry shows Russian text. Several entries quote the text of other
     * entries by name. remHint quotes «Виміряла», the value of "measured", and notifWhy quotes
     * «Далі», the value of "next". Renaming one of those buttons therefore also means editing the
     * sentences that quote it, in every language.
     */
    private val uk = mapOf(
        "welcome" to "Ласкаво просимо до ChibiPulse",
        "chooseLang" to "Мова",
        "yourName" to "Ваше ім'я (для звіту, можна порожньо)",
        "consent" to "Я погоджуюсь, що мої виміри зберігаються на цьому телефоні. В інтернет вони не надсилаються.",
        "privacy" to "Політика конфіденційності",
        "privacyText" to "ChibiPulse зберігає виміри тиску та пульсу, нотатки, ім'я та налаштування лише на вашому телефоні. Застосунок не надсилає дані в інтернет, не показує рекламу і не збирає статистику. PDF-звіт створюється на телефоні, і ви самі вирішуєте, кому його надіслати. Усі дані можна видалити однією кнопкою в «Налаштуваннях», також вони видаляються разом із застосунком. Питання: diary-support.example.",
        "disclaimer" to "Важливо",
        "start" to "Почати",
        "record" to "Записати тиск",
        "last" to "Останній вимір",
        "none" to "Вимірів поки немає",
        "sys" to "Верхній",
        "dia" to "Нижній",
        "pulse" to "Пульс",
        "note" to "Нотатка (необов'язково)",
        "save" to "Зберегти",
        "cancel" to "Скасувати",
        "next" to "Далі",
        "back" to "Назад",
        "ok" to "Зрозуміло",
        "saved" to "Збережено",
        "history" to "Історія",
        "report" to "PDF-звіт",
        "reminders" to "Нагадування",
        "settings" to "Налаштування",
        "recent" to "Останні записи",
        "lvl_GREEN" to "У межах ваших порогів",
        "lvl_YELLOW" to "Вище жовтого порогу або нижче нижнього",
        "lvl_RED" to "Вище вашого порогу",
        "lvl_YELLOW_HIGH" to "Вище жовтого порогу",
        "lvl_YELLOW_LOW" to "Нижче нижнього порогу",
        "lvl_YELLOW_PULSE" to "Пульс поза вашими порогами",
        "err_EMPTY_SYS" to "Введіть верхній",
        "err_EMPTY_DIA" to "Введіть нижній",
        "err_EMPTY_PULSE" to "Введіть пульс",
        "err_SYS_RANGE" to "Верхній: від 60 до 260",
        "err_DIA_RANGE" to "Нижній: від 30 до 160",
        "err_PULSE_RANGE" to "Пульс: від 30 до 220",
        "err_SYS_NOT_ABOVE_DIA" to "Верхній має бути більшим за нижній",
        "morning" to "Вранці",
        "evening" to "Увечері",
        "on" to "Увімк",
        "off" to "Вимк",
        "remTitle" to "Час виміряти тиск",
        "remText" to "Відкрийте ChibiPulse і запишіть вимір",
        "snooze" to "Відкласти",
        "remHint" to "Будильник дзвонить хвилину і повторюється кожні 5 хвилин, доки ви не натиснете «Виміряла» або не запишете вимір.",
        "notifWhyTitle" to "Дозвольте сповіщення",
        "notifWhy" to "Щоб будильник нагадував виміряти тиск і його можна було вимкнути, ChibiPulse потрібні сповіщення. Натисніть «Далі», а в наступному вікні — «Дозволити» (англійською «Allow»).",
        "notifDenied" to "Сповіщення не дозволені — будильник не дзвонитиме. Увімкнути можна в налаштуваннях: «Сповіщення» → «Усі сповіщення ChibiPulse».",
        "openSettings" to "Відкрити налаштування",
        "later" to "Пізніше",
        "blockTitle" to "Будильник виміру вимкнено",
        "blockNotif" to "Сповіщення ChibiPulse вимкнені, тому будильник не задзвонить і не нагадає виміряти тиск. Натисніть велику зелену кнопку й дозвольте сповіщення (англійською «Allow»).",
        "blockExact" to "Немає дозволу на точний будильник, тому будильник може не задзвонити вчасно. Натисніть велику зелену кнопку й увімкніть дозвіл.",
        "blockFix" to "Увімкнути будильник",
        "blockLater" to "Пізніше (будильник не задзвонить)",
        "permNotifHome" to "Сповіщення вимкнені — будильник виміру не задзвонить.",
        "needNotif" to "Спершу дозвольте сповіщення, інакше будильник не зможе дзвонити.",
        "sameTime" to "Цей час уже зайнятий іншим виміром. Оберіть інший час.",
        "daytime" to "Удень",
        "measured" to "Виміряла",
        "min" to "хв",
        "alarmChannel" to "Будильник виміру",
        "alarmHint" to "«Відкласти» — знову через 5 хвилин.",
        "nextRing" to "Наступний дзвінок о",
        "perDay" to "Вимірів на день",
        "limit" to "Не дзвонити довше",
        "noLimit" to "Без обмеження",
        "permNotif" to "Сповіщення вимкнені — будильник не з'явиться.",
        "permExact" to "Немає дозволу на точний будильник — може запізнитися.",
        "permFull" to "Немає дозволу на повний екран — будильник буде лише сповіщенням.",
        "allow" to "Дозволити",
        "testAlarm" to "Перевірити будильник",
        "testSet" to "Будильник задзвонить за 10 секунд. Можна заблокувати екран.",
        "volZero" to "Гучність будильника на телефоні вимкнена — звуку не буде. Збільште гучність будильника.",
        "forceStopHint" to "Не натискайте «Зупинити» в налаштуваннях телефону для ChibiPulse: тоді будильники вимкнуться до наступного відкриття застосунку.",
        "days" to "днів",
        "makePdf" to "Створити й надіслати",
        "noData" to "За цей період вимірів немає",
        "thresholds" to "Пороги кольору",
        "thrSource" to "За замовчуванням — загальні норми ESC/ESH 2018. Пороги задаєте ви або ваш лікар.",
        "sysYellow" to "Верхній: жовтий від",
        "sysRed" to "Верхній: червоний від",
        "diaYellow" to "Нижній: жовтий від",
        "diaRed" to "Нижній: червоний від",
        "sysLow" to "Верхній: жовтий нижче",
        "diaLow" to "Нижній: жовтий нижче",
        "pulseLow" to "Пульс: жовтий нижче",
        "pulseHigh" to "Пульс: жовтий вище",
        "thrBad" to "Перевірте пороги: жовтий має бути меншим за червоний",
        "reset" to "Скинути за замовчуванням",
        "font" to "Розмір шрифту",
        "lang" to "Мова",
        "deleteAll" to "Видалити всі дані",
        "deleteAsk" to "Видалити всі виміри та налаштування? Це не можна скасувати.",
        "delete" to "Видалити",
        "deleteOne" to "Видалити цей вимір?",
        "chart" to "Графік за 30 днів",
        "pdfTitle" to "Щоденник тиску та пульсу",
        "period" to "Період",
        "date" to "Дата",
        "pdfFoot" to "Особистий щоденник. Не є медичним виробом і не замінює лікаря."
    )

    /**
     * The English table, which is looked up only when the language is exactly EN. It uses curly
     * quotes where the other two tables use guillemets. Its quoted button names also mirror other
     * entries: remHint quotes “Measured”, notifWhy quotes “Next” and “Allow”, and alarmHint quotes
     * “Snooze”. The Russian and Ukrainian notifWhy add the English word «Allow» in parentheses.
     * This text leaves it out because the quoted word is already English.
     */
    private val en = mapOf(
        "welcome" to "Welcome to ChibiPulse",
        "chooseLang" to "Language",
        "yourName" to "Your name (for the report, optional)",
        "consent" to "I agree that my readings are stored on this phone. They are not sent to the internet.",
        "privacy" to "Privacy policy",
        "privacyText" to "ChibiPulse keeps your blood pressure and pulse readings, notes, name and settings only on your phone. The app does not send data to the internet, shows no ads and collects no statistics. The PDF report is created on the phone, and you decide who to send it to. All data can be deleted with one button in “Settings”, and it is also deleted together with the app. Questions: diary-support.example.",
        "disclaimer" to "Important",
        "start" to "Start",
        "record" to "Record blood pressure",
        "last" to "Last reading",
        "none" to "No readings yet",
        "sys" to "Upper",
        "dia" to "Lower",
        "pulse" to "Pulse",
        "note" to "Note (optional)",
        "save" to "Save",
        "cancel" to "Cancel",
        "next" to "Next",
        "back" to "Back",
        "ok" to "Got it",
        "saved" to "Saved",
        "history" to "History",
        "report" to "PDF report",
        "reminders" to "Reminders",
        "settings" to "Settings",
        "recent" to "Recent readings",
        "lvl_GREEN" to "Within your thresholds",
        "lvl_YELLOW" to "Above the yellow threshold or below the lower one",
        "lvl_RED" to "Above your threshold",
        "lvl_YELLOW_HIGH" to "Above the yellow threshold",
        "lvl_YELLOW_LOW" to "Below the lower threshold",
        "lvl_YELLOW_PULSE" to "Pulse outside your thresholds",
        "err_EMPTY_SYS" to "Enter the upper value",
        "err_EMPTY_DIA" to "Enter the lower value",
        "err_EMPTY_PULSE" to "Enter the pulse",
        "err_SYS_RANGE" to "Upper: from 60 to 260",
        "err_DIA_RANGE" to "Lower: from 30 to 160",
        "err_PULSE_RANGE" to "Pulse: from 30 to 220",
        "err_SYS_NOT_ABOVE_DIA" to "Upper must be higher than lower",
        "morning" to "Morning",
        "evening" to "Evening",
        "on" to "On",
        "off" to "Off",
        "remTitle" to "Time to measure your blood pressure",
        "remText" to "Open ChibiPulse and record a reading",
        "snooze" to "Snooze",
        "remHint" to "The alarm rings for a minute and repeats every 5 minutes until you tap “Measured” or record a reading.",
        "notifWhyTitle" to "Allow notifications",
        "notifWhy" to "ChibiPulse needs notifications so the alarm can remind you to measure your blood pressure and so you can turn it off. Tap “Next”, then tap “Allow” in the next window.",
        "notifDenied" to "Notifications are not allowed, so the alarm will not ring. You can turn them on in settings: “Notifications” → “All ChibiPulse notifications”.",
        "openSettings" to "Open settings",
        "later" to "Later",
        "blockTitle" to "The measurement alarm is off",
        "blockNotif" to "ChibiPulse notifications are off, so the alarm will not ring or remind you to measure your blood pressure. Tap the big green button and allow notifications.",
        "blockExact" to "There is no permission for exact alarms, so the alarm may not ring on time. Tap the big green button and turn the permission on.",
        "blockFix" to "Turn the alarm on",
        "blockLater" to "Later (the alarm will not ring)",
        "permNotifHome" to "Notifications are off, so the measurement alarm will not ring.",
        "needNotif" to "Allow notifications first, otherwise the alarm cannot ring.",
        "sameTime" to "This time is already used by another reading. Choose a different time.",
        "daytime" to "Afternoon",
        "measured" to "Measured",
        "min" to "min",
        "alarmChannel" to "Measurement alarm",
        "alarmHint" to "“Snooze” rings again in 5 minutes.",
        "nextRing" to "Next alarm at",
        "perDay" to "Readings per day",
        "limit" to "Stop ringing after",
        "noLimit" to "No limit",
        "permNotif" to "Notifications are off, so the alarm will not show.",
        "permExact" to "No permission for exact alarms, so the alarm may be late.",
        "permFull" to "No full-screen permission, so the alarm will only be a notification.",
        "allow" to "Allow",
        "testAlarm" to "Test the alarm",
        "testSet" to "The alarm will ring in 10 seconds. You can lock the screen.",
        "volZero" to "The alarm volume on the phone is off, so there will be no sound. Turn up the alarm volume.",
        "forceStopHint" to "Do not tap “Force stop” for ChibiPulse in phone settings: alarms will stay off until the app is opened again.",
        "days" to "days",
        "makePdf" to "Create and send",
        "noData" to "No readings for this period",
        "thresholds" to "Color thresholds",
        "thrSource" to "Defaults are the general ESC/ESH 2018 ranges. You or your doctor set the thresholds.",
        "sysYellow" to "Upper: yellow from",
        "sysRed" to "Upper: red from",
        "diaYellow" to "Lower: yellow from",
        "diaRed" to "Lower: red from",
        "sysLow" to "Upper: yellow below",
        "diaLow" to "Lower: yellow below",
        "pulseLow" to "Pulse: yellow below",
        "pulseHigh" to "Pulse: yellow above",
        "thrBad" to "Check the thresholds: yellow must be lower than red",
        "reset" to "Reset to defaults",
        "font" to "Text size",
        "lang" to "Language",
        "deleteAll" to "Delete all data",
        "deleteAsk" to "Delete all readings and settings? This cannot be undone.",
        "delete" to "Delete",
        "deleteOne" to "Delete this reading?",
        "chart" to "Chart for 30 days",
        "pdfTitle" to "Blood pressure and pulse diary",
        "period" to "Period",
        "date" to "Date",
        "pdfFoot" to "Personal diary. Not a medical device and does not replace a doctor."
    )

    /**
     * The single table that t and getAll both read, keyed by language code. Tracing t: t("uk",
     * "save") finds the Ukrainian map and returns "Зберегти". t("fr", "save") finds no "fr" map,
     * falls to ru and returns "Сохранить". t("en", "nope") misses in en and in ru and returns
     * "nope" itself. The key text therefore appears on screen, which makes a misspelled key
     * visible rather than fatal.
     */
    private val all = mapOf(RU to ru, UK to uk, EN to en)

    /**
     * Returns this same table instance, not a copy. Its inner maps are the private language tables
     * themselves, exposed through the read-only Map type. The disclaimer maps are not part of it.
     * Iterating the result therefore covers every per-language key but none of the disclaimer or
     * marker texts, which must be read from DISCLAIMER and DISCLAIMER_MARK directly.
     */
    fun getAll(): Map<String, Map<String, String>> = all

    /** Looks up [key] in [lang], falling back to Russian, then to the key itself. */
    fun t(lang: String, key: String): String =
        all[lang]?.get(key) ?: ru[key] ?: key

    /** Red-level label prefixed with "! ". */
    fun redMark(lang: String): String = "! " + t(lang, "lvl_RED")
}
